// Stands in for the app's server: the endpoints of the outside social hosts (issue 8), on in-memory data.
package stubs.server;

final class SocialRoutes {

    private SocialRoutes() {
    }

    static void install(StandInServer aServer) {
    }
}
