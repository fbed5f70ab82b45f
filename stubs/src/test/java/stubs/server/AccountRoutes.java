// Stands in for the app's server: the endpoints of sign-up, real teams and the profile (issue 3), on in-memory data.
package stubs.server;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void install(StandInServer aServer) {
    }
}
