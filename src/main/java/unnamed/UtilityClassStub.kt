package unnamed

import kotlin.jvm.internal.DefaultConstructorMarker

// The marker argument is ignored.
class UtilityClassStub(marker: DefaultConstructorMarker?)
