package unnamed;

/** Stand-in for the Facebook SDK's game request dialog; FacebookConnector only holds the type. */
public class RequestDialog {
}
