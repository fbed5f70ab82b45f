// Stands in for the app's server: the endpoints of the dashboard's weeks, leagues, matches, player news and the help pages (issue 4), on in-memory data.
package stubs.server;

final class DashboardRoutes {

    private DashboardRoutes() {
    }

    static void install(StandInServer aServer) {
    }
}
