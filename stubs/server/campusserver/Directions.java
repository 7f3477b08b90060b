// Part of the campus server stand-in: a walking route for map.GetDirection. GET
// /directions/json?origin=lat,lng&destination=lat,lng&mode=walking gives the straight way between
// the two points as a few evenly spaced points.
package campusserver;

import com.google.api.client.json.GenericJson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Directions {

    private static final int STEPS = 4;

    private Directions() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/directions/json")) {
            CampusServer.sendJson(exchange, 404, new GenericJson().set("status", "NOT_FOUND"));
            return;
        }
        Map<String, String> query = CampusServer.form(exchange.getRequestURI().getRawQuery());
        double[] origin = point(query.get("origin"));
        double[] destination = point(query.get("destination"));
        if (origin == null || destination == null) {
            CampusServer.sendJson(exchange, 400, new GenericJson().set("status", "INVALID_REQUEST"));
            return;
        }
        List<GenericJson> points = new ArrayList<>();
        for (int i = 0; i <= STEPS; i++) {
            points.add(new GenericJson()
                    .set("lat", origin[0] + (destination[0] - origin[0]) * i / STEPS)
                    .set("lng", origin[1] + (destination[1] - origin[1]) * i / STEPS));
        }
        CampusServer.sendJson(exchange, 200, new GenericJson().set("status", "OK").set("points", points));
    }

    /** "lat,lng" as two numbers, or null if it is not a point on the earth. */
    private static double[] point(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            double[] point = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return parts.length == 2 && Math.abs(point[0]) <= 90 && Math.abs(point[1]) <= 180 ? point : null;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
}
