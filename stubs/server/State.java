package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The backend replacement's state, kept in memory: loaded from the seed file (companies, drivers,
 * cars, cities and streets, languages with their translation files, business clients, team
 * messages, settings) and changed by the requests (rides, pushes, messages, favourites, logins).
 */
final class State {

    static final ObjectMapper JSON = new ObjectMapper();

    final JsonNode seed;
    final Map<Integer, ObjectNode> companies = new LinkedHashMap<>();
    final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> cars = new LinkedHashMap<>();
    final Map<Integer, City> cities = new LinkedHashMap<>();
    final Map<String, JsonNode> languageFiles = new LinkedHashMap<>();
    final Map<Long, Ride> rides = new LinkedHashMap<>();
    final List<Push> pushes = new ArrayList<>();
    final List<ObjectNode> teamMessages = new ArrayList<>();
    final Map<Long, String[]> personalMessages = new HashMap<>();
    /** The position ("lat,lng") that a car's GPS tracker (seed: gps_tracker) last reported, by car id. */
    final Map<Integer, String> carGps = new HashMap<>();
    /** Phone login in progress, by phone digits: code, registration id, and the hash once validated. */
    final Map<String, String[]> phoneValidations = new HashMap<>();
    long nextId = 1000;

    State(File seedFile) throws IOException {
        seed = JSON.readTree(seedFile);
        for (JsonNode c : seed.path("companies")) {
            companies.put(c.path("company_id").asInt(), (ObjectNode) c);
        }
        for (JsonNode c : seed.path("cars")) {
            cars.put(c.path("car_id").asInt(), (ObjectNode) c);
        }
        for (JsonNode d : seed.path("drivers")) {
            Driver driver = new Driver((ObjectNode) d);
            drivers.put(driver.id, driver);
        }
        for (JsonNode c : seed.path("cities")) {
            City city = new City(c);
            cities.put(city.id, city);
        }
        for (JsonNode l : seed.path("languages")) {
            languageFiles.put(l.path("lang_short").asText(),
                    JSON.readTree(new File(seedFile.getParentFile(), l.path("file").asText())));
        }
        for (JsonNode m : seed.path("team_messages")) {
            Driver from = drivers.get(m.path("driver_id").asInt());
            addTeamMessage(from, m.path("message").asText(), m.path("action").textValue(), m.path("var_1").textValue());
        }
    }

    long newId() {
        return ++nextId;
    }

    Driver driverByToken(String token) {
        for (Driver d : drivers.values()) {
            if (d.token.equals(token)) return d;
        }
        return null;
    }

    String companyName(int companyId) {
        ObjectNode c = companies.get(companyId);
        return c == null ? "" : c.path("company_name").asText();
    }

    ObjectNode company(Driver d) {
        return companies.get(d.companyId);
    }

    ObjectNode addTeamMessage(Driver from, String text, String action, String var1) {
        ObjectNode m = JSON.createObjectNode();
        m.put("driver_tv_message_id", newId());
        m.put("message_date", System.currentTimeMillis());
        m.put("message", text);
        m.put("drivername", from == null ? companyName(1) : from.fullName());
        m.put("driver_id", from == null ? 0 : from.id);
        if (action != null) {
            m.put("action", action);
            m.put("var_1", var1);
        }
        teamMessages.add(m);
        return m;
    }

    /** Queues a push for a driver, as the push service would deliver it: its type, ride and text. */
    Push push(Driver to, String type, long ritId, String title, String text) {
        Push p = new Push(newId(), to.id, type, ritId, title, text);
        pushes.add(p);
        return p;
    }

    /** A place from a city name and "street number" text, placed at the street (or the city). */
    Place geocode(String cityName, String streetAndNumber) {
        City city = null;
        for (City c : cities.values()) {
            if (c.name.equalsIgnoreCase(cityName == null ? "" : cityName.trim())) city = c;
        }
        if (city == null) return null;
        Place p = new Place();
        p.city = city.name;
        p.zipcode = city.zipcode;
        p.lat = city.lat;
        p.lon = city.lon;
        String text = streetAndNumber == null ? "" : streetAndNumber.trim();
        String number = "";
        int space = text.lastIndexOf(' ');
        if (space > 0 && Character.isDigit(text.charAt(space + 1))) {
            number = text.substring(space + 1);
            text = text.substring(0, space);
        }
        p.street = text;
        p.number = number;
        Street s = city.find(text);
        if (s != null) {
            p.street = s.name;
            p.lat = s.lat;
            p.lon = s.lon;
        }
        return p;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }

    static final class Driver {
        final ObjectNode seed;
        final int id, companyId;
        final String token, name, lname, phone, email;
        String status = "offline";
        int carId;
        double lat, lon;
        String registrationId;
        final Map<String, String> appInfo = new HashMap<>();
        final Set<Integer> favourites = new HashSet<>();
        final List<ObjectNode> favouriteAddresses = new ArrayList<>();

        Driver(ObjectNode seed) {
            this.seed = seed;
            id = seed.path("driver_id").asInt();
            companyId = seed.path("company_id").asInt();
            token = seed.path("token").asText();
            name = seed.path("name").asText();
            lname = seed.path("lname").asText();
            phone = seed.path("telefoon").asText();
            email = seed.path("email").asText();
            carId = seed.path("car_id").asInt();
            lat = seed.path("latitude").asDouble();
            lon = seed.path("longitude").asDouble();
            status = seed.path("status").asText("offline");
        }

        String fullName() {
            return name + " " + lname;
        }
    }

    static final class City {
        final int id;
        final String name, zipcode;
        final double lat, lon;
        final List<Street> streets = new ArrayList<>();

        City(JsonNode c) {
            id = c.path("plaats_id").asInt();
            name = c.path("plaatsnaam").asText();
            zipcode = c.path("zipcode").asText();
            lat = c.path("latitude").asDouble();
            lon = c.path("longitude").asDouble();
            for (JsonNode s : c.path("streets")) {
                streets.add(new Street(s, this));
            }
        }

        Street find(String name) {
            for (Street s : streets) {
                if (s.name.equalsIgnoreCase(name)) return s;
            }
            for (Street s : streets) {
                if (!name.isEmpty() && s.name.toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) return s;
            }
            return null;
        }
    }

    static final class Street {
        final int id;
        final String name;
        final double lat, lon;
        final City city;

        Street(JsonNode s, City city) {
            this.city = city;
            id = s.path("straat_id").asInt();
            name = s.path("straatnaam").asText();
            lat = s.path("latitude").asDouble();
            lon = s.path("longitude").asDouble();
        }
    }

    static final class Place {
        String city = "", street = "", number = "", zipcode = "";
        double lat, lon;

        String address() {
            return number.isEmpty() ? street : street + " " + number;
        }
    }

    static final class Push {
        final long id, ritId;
        final int driverId;
        final String type, title, text;
        String handled, sc, ss;

        Push(long id, int driverId, String type, long ritId, String title, String text) {
            this.id = id;
            this.driverId = driverId;
            this.type = type;
            this.ritId = ritId;
            this.title = title;
            this.text = text;
        }
    }

    /** A ride and where it stands: who offered, who drives, who was offered it, and when. */
    static final class Ride {
        long id;
        String status = "send", type = "ritagenda";
        int driverId, creatorId, winnerId;
        final List<Integer> offeredTo = new ArrayList<>();
        final Set<Integer> refusedBy = new HashSet<>();
        long offerUntil, datum, estPickup, timeMatched, pickedUpAt, arrivedAt, completedAt;
        Place dep, arr;
        int persons = 1, clientId, locationId;
        String phone = "", contact = "", remark = "", payment = "contant", clientName = "", fixedAmount, finalAmount;
        boolean callClient;
    }
}
