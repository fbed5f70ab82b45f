// Stands in for the app's server: the endpoints of league order, Yahoo and MFL imports (issue 5), on in-memory data.
package stubs.server;

final class LeagueRoutes {

    private LeagueRoutes() {
    }

    static void install(StandInServer aServer) {
    }
}
