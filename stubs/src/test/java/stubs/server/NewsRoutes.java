// Stands in for the app's server: the endpoints of news feeds and tweets (issue 6), on in-memory data.
package stubs.server;

final class NewsRoutes {

    private NewsRoutes() {
    }

    static void install(StandInServer aServer) {
    }
}
