/*
 * Answers element queries by forwarding them to the TypeDescriptor returned from
 * delegate.getValue(), which is built from the function given to the constructor. getAnnotations,
 * isInline and isNullable return fixed values and never touch the delegate.
 */
package unnamed;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

public final class LazySerialDescriptor implements TypeDescriptor {
    public final LazyValue delegate;

    public LazySerialDescriptor(Function0 function0) {
        this.delegate = kotlin.a.b(function0);
    }

    public final TypeDescriptor getDelegate() {
        return (TypeDescriptor) this.delegate.getValue();
    }

    @Override
    public final List getAnnotations() {
        // Always empty, whatever annotations the delegate has.
        return EmptyList.a;
    }

    @Override
    public final int getElementIndex(String str) {
        // A null name fails here with NullPointerException before the delegate is reached.
        str.getClass();
        return getDelegate().getElementIndex(str);
    }

    @Override
    public final List getElementAnnotations(int i) {
        return getDelegate().getElementAnnotations(i);
    }

    @Override
    public final TypeDescriptor getElementDescriptor(int i) {
        return getDelegate().getElementDescriptor(i);
    }

    @Override
    public final String getElementName(int i) {
        return getDelegate().getElementName(i);
    }

    @Override
    public final int getElementsCount() {
        return getDelegate().getElementsCount();
    }

    @Override
    public final ConversationLauncher getKind() {
        return getDelegate().getKind();
    }

    @Override
    public final String getSerialName() {
        return getDelegate().getSerialName();
    }

    @Override
    public final boolean isElementOptional(int i) {
        return getDelegate().isElementOptional(i);
    }

    @Override
    public final boolean isInline() {
        // Fixed to false regardless of the delegate, as is isNullable below.
        return false;
    }

    @Override
    public final boolean isNullable() {
        return false;
    }
}
