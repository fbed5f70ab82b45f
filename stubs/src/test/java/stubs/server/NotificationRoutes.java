// Stands in for the app's server: the endpoints of notifications, their settings and the push registration id (issue 7), on in-memory data.
package stubs.server;

final class NotificationRoutes {

    private NotificationRoutes() {
    }

    static void install(StandInServer aServer) {
    }
}
