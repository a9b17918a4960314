/*
 * Stand-in for the school's server, which cannot be had here (see shared/BACKEND.md). It replaces:
 * the form POSTs to <base URL>mobileservice (remote/VtsService), the pictures at
 * <base URL>jsp/showimage.jsp?imageId=N (extra/ImageHelper) and the GPS records on TCP port 5217
 * (extra/SocketConnection, extra/Protocal). Test code: it runs inside the test JVM, on the JDK and
 * Gson only, and answers from the data file /backend/school.json (or data a test hands it) and
 * from what the app has sent it before.
 */
package stub.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The school's server in one class. HTTP on 127.0.0.1 (ephemeral port, reached through the JVM's
 * http.proxyHost/http.proxyPort, which {@link #start()} sets), GPS records on 127.0.0.1:5217.
 * <p>
 * Data file (JSON): {@code {"schools": [{id, name, activation_key, time_zone, server_name,
 * server_url, ip_address, sender_id, server_key, logo_url, vehicles: [{id, number, imei, active}],
 * drivers: [{id, name, mobile, password (null: signs in with the OTP), vehicle_id}], trips: [{id,
 * name, driver_id, vehicle_id, schedule_days (1 = Sunday ... 7 = Saturday), pickup: {start, end},
 * drop: {start, end} (times of day "HH:mm", either leg may be left out), stops: [{id, name,
 * address, latitude, longitude}] in pickup order, the last being the school}], students: [{id,
 * first_name, last_name, class, division, address, tag, image_id, stop_id}]}]}}. Ids are unique
 * across the file; trip ids stay below 21474.
 * <p>
 * Actual trip id of a leg run: {@code tripId * 100000 + dayOfYear * 10 + leg} (leg 1 pickup,
 * 2 drop), day of year in the school's zone; getDriverNextTrip gives it only while the leg runs.
 */
public final class Backend {

    /**
     * Fixed port that the app's GPS sender connects to. startTcp binds it on loopback, so start
     * throws while another socket already holds it.
     */
    private static final int TCP_PORT = 5217;
    /**
     * Leg codes. Each is also the last digit of an actual trip id, so run(int) reads the leg back
     * as id % 10.
     */
    private static final int PICKUP = 1;
    private static final int DROP = 2;
    /**
     * Radius in metres: a GPS record marks a stop as visited when metres() gives this distance or
     * less.
     */
    private static final double VISIT_METRES = 100;
    /**
     * Parses data-file times with one- or two-digit hours, so "7:05" and "07:05" both load.
     * addTrip formats with it too, which gives "7:05".
     */
    private static final DateTimeFormatter TIME_OF_DAY = DateTimeFormatter.ofPattern("H:mm");
    /**
     * Twelve-hour text such as "07:05 AM". The English locale keeps the AM/PM marker from
     * following the JVM default.
     */
    private static final DateTimeFormatter TIME_TEXT = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    /**
     * Plain Gson for writing answers. Reading the data file uses a separate Gson with underscore
     * naming, built in the constructor.
     */
    private final Gson gson = new Gson();
    /**
     * Source of the OTPs and device passwords that register issues.
     */
    private final Random random = new SecureRandom();
    /**
     * Schools in file order. connect scans them and takes the first whose key matches.
     */
    private final List<School> schools;
    /**
     * index() fills these maps for every school and rejects a repeated id, so vehicle, driver,
     * trip and student ids must be unique across schools.
     */
    private final Map<Integer, Driver> drivers = new HashMap<>();
    private final Map<Integer, Vehicle> vehicles = new HashMap<>();
    /**
     * Insertion-ordered, so trips keep file order and trips from addTrip come last. nextTrip walks
     * this order before it sorts.
     */
    private final Map<Integer, Trip> trips = new LinkedHashMap<>();
    /**
     * File order, which tripStudents and so every student list follow.
     */
    private final Map<Integer, Student> students = new LinkedHashMap<>();

    // What earlier calls left behind.
    private final Map<String, String> otps = new HashMap<>();              // mobile digits -> last OTP
    /**
     * Each register call replaces the driver's entry, so only the password from the latest
     * register passes login's Password check.
     */
    private final Map<Integer, String> devicePasswords = new HashMap<>();  // driver id -> issued password
    private final Map<Integer, String> deviceImeis = new HashMap<>();      // driver id -> phone IMEI sent
    /**
     * login adds to it on success, and Logout removes from it.
     */
    private final Set<Integer> sessions = new HashSet<>();                 // signed-in driver ids
    /**
     * Keyed by Run.id(), so the pickup and drop of the same trip and day keep separate marks.
     * marks() creates each inner map on first use.
     */
    private final Map<Integer, Map<Integer, Mark>> attendance = new HashMap<>(); // actual trip -> student -> last mark
    /**
     * Every well-formed record since start, in arrival order. receive appends to it under the
     * object lock, which visited and gpsRecords also run under.
     */
    private final List<Gps> gps = new ArrayList<>();

    private final HttpServer http;
    /**
     * The ephemeral port chosen at bind time; start() sets it as http.proxyPort.
     */
    private final int port;
    /**
     * A cached pool of daemon threads serves exchanges in parallel, but handle runs each API call
     * under the object lock.
     */
    private final ExecutorService httpThreads;
    /**
     * Null while closed. startTcp and stopTcp change it under the lock, and accept() compares
     * against it to drop late connections.
     */
    private ServerSocket tcp;
    private Thread tcpAcceptor;
    /**
     * Open GPS connections, guarded by the lock, so that stopTcp can close them all.
     */
    private final List<Socket> tcpClients = new ArrayList<>();
    /**
     * Host, port and non-proxy host values seen at start. It stays null until start has set the
     * proxy, and stop restores nothing while it is null.
     */
    private String[] proxyBefore;

    // ---------------------------------------------------------------- API

    /** Starts with /backend/school.json from the class path. */
    public static Backend start() throws IOException {
        // Loaded from the class path root, so the test resources must contain backend/school.json.
        InputStream in = Backend.class.getResourceAsStream("/backend/school.json");
        if (in == null) {
            throw new IOException("/backend/school.json is not on the class path");
        }
        // readAll closes the stream, and the text is decoded as UTF-8 whatever the platform
        // default.
        return start(new String(readAll(in), StandardCharsets.UTF_8));
    }

    /** Starts with the given data (same format as school.json). */
    public static Backend start(String json) throws IOException {
        // The constructor parses and checks the data and already starts HTTP, so HTTP must be shut
        // down if the TCP step fails.
        Backend backend = new Backend(json);
        try {
            backend.startTcp();
        } catch (IOException e) {
            backend.http.stop(0);
            backend.httpThreads.shutdownNow();
            throw e;
        }
        // Saved before being overwritten, absent values as null, so stop() can put back exactly
        // what was there.
        backend.proxyBefore = new String[]{System.getProperty("http.proxyHost"),
                System.getProperty("http.proxyPort"), System.getProperty("http.nonProxyHosts")};
        // Requests that follow the JVM's default proxy settings then reach this server with an
        // absolute URL. handle looks only at the end of the path, so any host in a base URL works.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
        System.clearProperty("http.nonProxyHosts");
        return backend;
    }

    public int httpPort() {
        return port;
    }

    /** Closes HTTP and TCP 5217 and gives back the proxy settings found at start. */
    public void stop() {
        // Delay 0: the listener closes at once and exchanges still in progress are not waited for.
        http.stop(0);
        httpThreads.shutdownNow();
        stopTcp();
        // Restores only while http.proxyPort still names this server. Stopping an older Backend
        // after a newer one started therefore leaves the newer proxy in place.
        if (proxyBefore != null && String.valueOf(httpPort()).equals(System.getProperty("http.proxyPort"))) {
            restore("http.proxyHost", proxyBefore[0]);
            restore("http.proxyPort", proxyBefore[1]);
            restore("http.nonProxyHosts", proxyBefore[2]);
        }
    }

    /** Closes the TCP listener and its open connections, so the app's next send fails. */
    public void stopTcp() {
        Thread acceptor;
        // Closing the listener makes the acceptor's blocked accept() throw, and its loop then ends
        // because the socket is closed.
        synchronized (this) {
            closeQuietly(tcp);
            tcp = null;
            // Closing each socket makes its connection thread's blocked read throw, which ends
            // that thread.
            for (Socket s : tcpClients) {
                closeQuietly(s);
            }
            tcpClients.clear();
            acceptor = tcpAcceptor;
            tcpAcceptor = null;
        }
        // Joined outside the lock because the acceptor takes the same lock after each accept, so
        // holding it here could make the join wait out its timeout.
        if (acceptor != null) {
            try {
                acceptor.join(2000); // until then the kernel may still take a connection
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Synchronized so that it cannot interleave with stopTcp. stopTcp followed by startTcp rebinds
     * the same port with a fresh acceptor.
     */
    public synchronized void startTcp() throws IOException {
        // Already listening, so a second call does nothing.
        if (tcp != null) {
            return;
        }
        ServerSocket server = new ServerSocket();
        // Set before bind, so a rebind right after stopTcp is not refused while old connections
        // linger in TIME_WAIT.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), TCP_PORT));
        tcp = server;
        // The lambda captures this server, so accept() can tell whether it is still the current
        // listener.
        tcpAcceptor = daemon("backend-tcp-accept", () -> accept(server));
    }

    /** Well-formed records received on 5217, in order of arrival (without the CRLF). */
    public synchronized List<String> gpsRecords() {
        // Copies the raw lines under the lock, giving the caller a snapshot that later records do
        // not change.
        List<String> list = new ArrayList<>();
        for (Gps g : gps) {
            list.add(g.raw);
        }
        return list;
    }

    /** The last OTP issued for that mobile number, or null: what the driver would get by SMS. */
    public synchronized String lastOtp(String mobileNo) {
        // Looked up by digits only, so spacing or punctuation in the number, here or at register,
        // does not matter.
        return otps.get(digits(mobileNo));
    }

    /** Runs the stand-in on its own, e.g. for a manual try with curl. */
    public static void main(String[] args) throws IOException {
        Backend backend = start();
        System.out.println("Backend stand-in: HTTP 127.0.0.1:" + backend.httpPort()
                + " (use it as HTTP proxy), GPS records on 127.0.0.1:" + TCP_PORT);
    }

    // ---------------------------------------------------------------- data

    private static final class Data {
        /**
         * Root of the data file. It is null when the JSON has no "schools", and the constructor
         * rejects that.
         */
        List<School> schools;
    }

    private static final class School {
        int id;
        /**
         * The naming policy maps each field to the file's snake_case key, e.g. activationKey is
         * read from activation_key.
         */
        String name, activationKey, timeZone, serverName, serverUrl, ipAddress, senderId, serverKey, logoUrl;
        List<Vehicle> vehicles = new ArrayList<>();
        List<Driver> drivers = new ArrayList<>();
        List<Trip> trips = new ArrayList<>();
        List<Student> students = new ArrayList<>();
        /**
         * Transient, so Gson neither reads nor writes it. index() derives it from timeZone and
         * rejects an unknown zone.
         */
        transient ZoneId zone;
    }

    private static final class Vehicle {
        int id;
        String number, imei;
        /**
         * Only deviceActive reads it.
         */
        boolean active;
    }

    private static final class Driver {
        int id, vehicleId;
        /**
         * A null password means the driver signs in with the OTP only. register reports a non-null
         * one as display_verification true.
         */
        String name, mobile, password;
        transient School school;
    }

    private static final class Trip {
        /**
         * A vehicleId of 0 in the file means the driver's vehicle, which index() fills in.
         */
        int id, driverId, vehicleId;
        String name;
        /**
         * Calendar day numbers, checked at load to be 1..7. tripDetail sorts them and drops
         * repeats on output.
         */
        List<Integer> scheduleDays = new ArrayList<>();
        /**
         * Either leg may be null, but index() requires at least one of them.
         */
        Times pickup, drop;
        /**
         * Pickup order, with the school as the last stop. Run.stops() reverses it for the drop
         * leg.
         */
        List<Stop> stops = new ArrayList<>();
        transient School school;
    }

    private static final class Times {
        String start, end;
        /**
         * Parsed forms of start and end, filled by index() or set directly by addTrip. to is never
         * before from.
         */
        transient LocalTime from, to;
    }

    private static final class Stop {
        int id;
        String name, address;
        double latitude, longitude;
    }

    private static final class Student {
        int id, imageId, stopId;
        String firstName, lastName, division, address, tag;
        /**
         * The annotation overrides the naming policy here, because "class" cannot be a Java field
         * name.
         */
        @SerializedName("class")
        String className;
        /**
         * The trip that owns stopId, set by index(). A student belongs to exactly one trip through
         * that one stop.
         */
        transient Trip trip;
    }

    /** One attendance mark of a student on an actual trip. */
    private static final class Mark {
        /**
         * The stop sent with the mark. For start and end attendance it is the school stop of the
         * leg.
         */
        int pointId;
        boolean boarding, present;
        /**
         * The QR tag sent at the same list position as the student id, or null when fewer tags
         * came.
         */
        String tag;
    }

    /** One well-formed GPS record. */
    private static final class Gps {
        String raw, imei;
        double latitude, longitude;
        /**
         * time is the record's own field 7 and received is this server's clock at parse time.
         * visited() chooses between the two.
         */
        long time, received;
        /**
         * True for H records, which are sent again later rather than live.
         */
        boolean history;
    }

    /** One leg of a trip on one day. */
    private static final class Run {
        Trip trip;
        int leg;
        LocalDate date;
        /**
         * Epoch millis of the leg's start and end on date, in the school's zone.
         */
        long start, end;

        int id() {
            // Example: trip 12, day 45, pickup gives 1200451. Trip ids below 21474 keep the
            // largest id, trip 21473, day 366, drop = 2147303662, within int range.
            return trip.id * 100000 + date.getDayOfYear() * 10 + leg;
        }

        String type() {
            return leg == PICKUP ? "Pickup" : "Drop";
        }

        /** Stops in driving order: the drop leg runs the pickup route backwards. */
        List<Stop> stops() {
            // A copy, so reversing it for the drop leg leaves the trip's own order intact.
            List<Stop> list = new ArrayList<>(trip.stops);
            if (leg == DROP) {
                Collections.reverse(list);
            }
            return list;
        }
    }

    private Backend(String json) throws IOException {
        Data data;
        try {
            // Maps each camelCase field to the file's snake_case key. Transient fields are
            // skipped.
            data = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(json, Data.class);
        } catch (RuntimeException e) {
            // Gson reports bad syntax and type mismatches as unchecked exceptions. They become
            // IOException like the other data errors.
            throw new IOException("Backend data is not valid JSON: " + e.getMessage(), e);
        }
        // Gson parses empty input to null, so an empty file is also reported here.
        if (data == null || data.schools == null) {
            throw new IOException("Backend data has no \"schools\"");
        }
        schools = data.schools;
        // All schools are indexed into the same maps, so a duplicate id in a later school fails
        // the whole load.
        for (School school : schools) {
            index(school);
        }
        // Port 0 lets the system choose a free port, and backlog 0 leaves the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        httpThreads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpThreads);
        // One context serves every path, and handle chooses by the path's end.
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort();
    }

    private void index(School school) throws IOException {
        try {
            // ZoneId.of accepts region ids and offsets. A null or unknown id throws and fails the
            // load.
            school.zone = ZoneId.of(school.timeZone);
        } catch (RuntimeException e) {
            throw new IOException("School " + school.id + ": bad time_zone " + school.timeZone);
        }
        // Vehicles are indexed first because the driver and trip checks below look them up. The
        // maps also hold the entries of schools indexed earlier.
        for (Vehicle v : school.vehicles) {
            unique(vehicles.put(v.id, v), "vehicle", v.id);
        }
        for (Driver d : school.drivers) {
            d.school = school;
            unique(drivers.put(d.id, d), "driver", d.id);
            require(vehicles.containsKey(d.vehicleId), "driver " + d.id + ": unknown vehicle_id " + d.vehicleId);
        }
        // One map per school, so a student's stop_id must belong to a trip of the same school, and
        // a stop id repeated within the school is rejected.
        Map<Integer, Trip> tripOfStop = new HashMap<>();
        for (Trip t : school.trips) {
            t.school = school;
            unique(trips.put(t.id, t), "trip", t.id);
            // The upper bound keeps tripId * 100000 plus the day and leg within int range; see
            // Run.id().
            require(t.id > 0 && t.id < 21474, "trip id " + t.id + " out of 1..21473");
            require(drivers.containsKey(t.driverId), "trip " + t.id + ": unknown driver_id " + t.driverId);
            // A trip may leave vehicle_id out, which reads as 0, and then uses its driver's
            // vehicle.
            if (t.vehicleId == 0) {
                t.vehicleId = drivers.get(t.driverId).vehicleId;
            }
            require(vehicles.containsKey(t.vehicleId), "trip " + t.id + ": unknown vehicle_id " + t.vehicleId);
            // Two stops at least, so the start and the school are different stops.
            require(t.stops.size() >= 2, "trip " + t.id + ": needs at least two stops");
            require(t.pickup != null || t.drop != null, "trip " + t.id + ": needs a pickup or a drop");
            for (Integer day : t.scheduleDays) {
                require(day != null && day >= 1 && day <= 7, "trip " + t.id + ": schedule_days are 1 (Sunday) .. 7");
            }
            // Null legs are skipped. A leg that is present needs both times to parse.
            for (Times times : new Times[]{t.pickup, t.drop}) {
                if (times != null) {
                    try {
                        times.from = LocalTime.parse(times.start, TIME_OF_DAY);
                        times.to = LocalTime.parse(times.end, TIME_OF_DAY);
                    } catch (RuntimeException e) {
                        throw new IOException("trip " + t.id + ": times are \"HH:mm\", got " + times.start + " / " + times.end);
                    }
                    // A leg cannot cross midnight. Equal times give a zero-length leg.
                    require(!times.to.isBefore(times.from), "trip " + t.id + ": a leg ends before it starts");
                }
            }
            for (Stop s : t.stops) {
                unique(tripOfStop.put(s.id, t), "stop", s.id);
            }
        }
        for (Student s : school.students) {
            unique(students.put(s.id, s), "student", s.id);
            // Example: stop_id 7 on trip 3 ties the student to trip 3 for every student list and
            // mark.
            s.trip = tripOfStop.get(s.stopId);
            require(s.trip != null, "student " + s.id + ": unknown stop_id " + s.stopId);
        }
    }

    /**
     * put returns the entry it replaced, so a non-null value means the id was already present.
     */
    private static void unique(Object before, String what, int id) throws IOException {
        require(before == null, "duplicate " + what + " id " + id);
    }

    private static void require(boolean ok, String message) throws IOException {
        if (!ok) {
            throw new IOException("Backend data: " + message);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Through the proxy the URI is absolute. Only its path counts, e.g. /app/mobileservice
            // ends in /mobileservice.
            String path = exchange.getRequestURI().getPath();
            path = path == null ? "" : path;
            // The body is read and closed for every request, before the path decides whether it is
            // used.
            byte[] body = readAll(exchange.getRequestBody());
            if (path.endsWith("/mobileservice")) {
                Map<String, String> params = new HashMap<>();
                // The query is parsed first and the form body second, so a name that appears in
                // both takes the body's value.
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                parseForm(new String(body, StandardCharsets.UTF_8), params);
                JsonObject answer;
                // All API methods and the TCP side share mutable maps, and this lock runs them one
                // at a time.
                synchronized (this) {
                    answer = call(params);
                }
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/jsp/showimage.jsp")) {
                Map<String, String> params = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                String id = params.get("imageId");
                // Only a non-zero digit id names an image, e.g. "007" gives /backend/images/7.png;
                // anything else is 404. An id too large for int throws and ends as a 500.
                InputStream in = id != null && id.matches("\\d+") && Integer.parseInt(id) != 0
                        ? Backend.class.getResourceAsStream("/backend/images/" + Integer.parseInt(id) + ".png") : null;
                if (in == null) {
                    send(exchange, 404, "text/plain", ("No image " + id).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", readAll(in));
                }
            } else {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", ("Stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally releases the exchange even when sending failed.
            exchange.close();
        }
    }

    private JsonObject call(Map<String, String> p) {
        // A missing method becomes "", which falls to the default FAIL answer.
        String method = p.get("method") == null ? "" : p.get("method");
        switch (method) {
            case "getToConnectStatus":
                return connect(p);
            case "doDriverRegister":
                return register(p);
            case "doDriverLogin":
                return login(p);
            case "getDriverNextTrip":
                return nextTrip(p);
            case "getTripStudentPointDetailDriver":
                return tripStops(p);
            case "getRunningTripInfoDriver":
                return runningTrip(p);
            case "getActualTripPointStatus":
                return pointStatus(p);
            case "getStudentsOnPoint":
                // getStudentsOnPoint passes only the actual trip, so an unknown or unscheduled
                // TripId fails.
                return studentsOnPoint(run(num(p, "TripId")), null, num(p, "PointId"));
            case "getPointWiseStudentListForDashboard":
                // The dashboard may send ActualTripId 0. studentsOnPoint then picks today's leg
                // from the trip definition alone.
                return studentsOnPoint(run(num(p, "ActualTripId")), trips.get(num(p, "TripDefinitionId")), num(p, "StudentPointId"));
            case "startPointEndPointAttendanceList":
                return startEndList(p);
            case "getStudentInformationByNameOrId":
                return search(p);
            case "addStudentAttendance":
                return addAttendance(p);
            case "addStartPointEndPointAttendance":
                return addStartEndAttendance(p);
            case "addNewTrip":
                return addTrip(p);
            case "getNewImeiNumber":
                return newImei(p);
            case "isDeviceActive":
                return deviceActive(p);
            default:
                return fail("Unknown method: " + method);
        }
    }

    // ---------------------------------------------------------------- methods

    private JsonObject connect(Map<String, String> p) {
        // A missing or blank key never matches, because an empty key is skipped below.
        String key = p.get("activationkey") == null ? "" : p.get("activationkey").trim();
        for (School s : schools) {
            // Compared without case. The first school with that key wins.
            if (!key.isEmpty() && key.equalsIgnoreCase(s.activationKey)) {
                JsonObject item = new JsonObject();
                item.addProperty("IPADDRESS", s.ipAddress);
                item.addProperty("SERVERNAME", s.serverName);
                item.addProperty("SERVERURL", s.serverUrl);
                item.addProperty("SENDERID", s.senderId);
                item.addProperty("SERVERKEY", s.serverKey);
                item.addProperty("LOGOURL", s.logoUrl);
                // DATA is a one-element array holding the school's server settings.
                JsonArray list = new JsonArray();
                list.add(item);
                return ok("Connected to " + s.name, list);
            }
        }
        return fail("Invalid activation key");
    }

    private JsonObject register(Map<String, String> p) {
        // Only digits count, so the number may be sent with spaces or punctuation.
        String mobile = digits(p.get("MobileNumber"));
        if (mobile.isEmpty()) {
            return fail("Please enter your mobile number");
        }
        Driver d = driverByMobile(mobile);
        if (d == null) {
            // Trimming here cannot fail: a non-empty digit string means the parameter was present.
            return fail("No driver is registered with mobile number " + p.get("MobileNumber").trim());
        }
        // Four digits with leading zeros, e.g. 42 becomes "0042".
        String otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        StringBuilder password = new StringBuilder();
        // Eight characters. nextInt(31) spans the 31-character alphabet below.
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        // Each register replaces the earlier OTP and device password, so a device that signed in
        // before must register again to pass login.
        otps.put(mobile, otp);
        devicePasswords.put(d.id, password.toString());
        deviceImeis.put(d.id, p.get("ImeiNo") == null ? "" : p.get("ImeiNo"));
        Vehicle v = vehicles.get(d.vehicleId);
        JsonObject item = new JsonObject();
        item.addProperty("DRIVER_ID", d.id);
        item.addProperty("PASSWORD", password.toString());
        item.addProperty("OTP", otp);
        item.addProperty("VEHICLE_ID", v.id);
        item.addProperty("SCHOOL_ID", d.school.id);
        item.addProperty("DEVICE_IMEI_NO", v.imei);
        // Tells the app that the driver has a fixed password.
        item.addProperty("display_verification", d.password != null);
        return ok("Verification code sent to " + p.get("MobileNumber").trim(), item);
    }

    private JsonObject login(Map<String, String> p) {
        // DriverId is tried first. A missing or non-numeric DriverId reads as 0, finds no driver,
        // and the lookup falls back to the mobile number.
        Driver d = drivers.get(num(p, "DriverId"));
        if (d == null) {
            d = driverByMobile(digits(p.get("MobileNumber")));
        }
        // Logout is answered before any credential check and succeeds even without a session or a
        // known driver.
        if (bool(p, "Logout")) {
            boolean had = d != null && sessions.remove(d.id);
            return ok(had ? "Logged out" : "No session to end", null);
        }
        // A licence check is always answered FAIL with LICENCE EXPIRED, before the driver's
        // credentials are checked.
        if (bool(p, "IsLicenceCheck")) {
            JsonObject answer = fail("The licence of this device has expired");
            answer.addProperty("LICENCE", "EXPIRED");
            return answer;
        }
        if (d == null) {
            return fail("Unknown driver");
        }
        String issued = devicePasswords.get(d.id);
        // Password must equal the one that the latest register issued for this driver.
        if (issued == null || !issued.equals(p.get("Password"))) {
            return fail("This device is not registered for the driver, please sign in again");
        }
        int schoolId = num(p, "SchoolId");
        // A SchoolId of 0, or none at all, skips the school check.
        if (schoolId != 0 && schoolId != d.school.id) {
            return fail("The driver does not belong to school " + schoolId);
        }
        String otp = p.get("OTP");
        // The OTP is not used up. It stays valid until the next register for that mobile number.
        boolean byOtp = otp != null && !otp.isEmpty() && otp.equals(otps.get(digits(d.mobile)));
        // A driver without a fixed password can pass only by OTP, because byPassword is then
        // false.
        boolean byPassword = d.password != null && d.password.equals(p.get("VerificationPassword"));
        if (!byOtp && !byPassword) {
            return fail(d.password != null ? "Wrong password" : "Wrong verification code");
        }
        sessions.add(d.id);
        // DATA is a one-element array holding the school's zone id as written in time_zone.
        JsonObject zone = new JsonObject();
        zone.addProperty("USERTIMEZONE", d.school.timeZone);
        JsonArray list = new JsonArray();
        list.add(zone);
        return ok("Welcome " + d.name, list);
    }

    private JsonObject nextTrip(Map<String, String> p) {
        Driver d = drivers.get(num(p, "DriverId"));
        if (d == null) {
            return fail("Unknown driver");
        }
        // One clock reading serves the whole answer, so every leg is compared with the same
        // instant.
        long now = System.currentTimeMillis();
        // "Today" is the school's date, which can differ from the date on the test machine.
        LocalDate today = Instant.ofEpochMilli(now).atZone(d.school.zone).toLocalDate();
        List<Trip> mine = new ArrayList<>();
        for (Trip t : trips.values()) {
            // A trip that is not scheduled today gives no legs and is left out.
            if (t.driverId == d.id && !legs(t, today).isEmpty()) {
                mine.add(t);
            }
        }
        // Orders trips by their earliest leg today. legs() is non-empty for every trip kept.
        mine.sort((a, b) -> Long.compare(legs(a, today).get(0).start, legs(b, today).get(0).start));
        JsonArray todayTrips = new JsonArray();
        List<Run> runs = new ArrayList<>();
        for (Trip t : mine) {
            List<Run> legs = legs(t, today);
            runs.addAll(legs);
            Run shown = legs.get(legs.size() - 1); // trip_type: its first leg not over yet, else its last
            for (Run r : legs) {
                if (now < r.end) {
                    shown = r;
                    break;
                }
            }
            // Each entry's start and end fields always describe the pickup leg (zeros when there
            // is none), while trip_type follows the leg chosen above.
            todayTrips.add(tripDetail(t, today, run(t, PICKUP, today), shown.type()));
        }
        // The leg running now (the earliest started, should two overlap), else the next to start.
        Run next = null;
        // Example: pickup 07:00-08:00 and drop 14:00-15:00. At 07:30 the pickup is running, so
        // next is the pickup and actual_trip_id is its id.
        for (Run r : runs) {
            if (r.start <= now && now < r.end && (next == null || r.start < next.start)) {
                next = r;
            }
        }
        boolean running = next != null;
        // Runs only when no leg is running. At 10:00 in the example the drop is next,
        // actual_trip_id stays 0 and next_trip_info shows the drop. After 15:00 next stays null
        // and next_trip_info is left out.
        for (Run r : runs) {
            if (!running && r.start > now && (next == null || r.start < next.start)) {
                next = r;
            }
        }
        JsonObject overview = new JsonObject();
        // A non-zero id appears only while a leg runs. Calls such as addStudentAttendance take
        // this id as their TripId.
        overview.addProperty("actual_trip_id", running ? next.id() : 0);
        if (next != null) {
            overview.add("next_trip_info", tripDetail(next.trip, today, next, next.type()));
        }
        overview.add("today_trips", todayTrips);
        return ok(todayTrips.size() + " trips today", overview);
    }

    /** TripOverviewItem.TripDetail: head gives the trip_start/end and pickup_trip_time fields. */
    private JsonObject tripDetail(Trip t, LocalDate date, Run head, String type) {
        // The drop leg of the same date, independent of head, so the drop fields appear whenever
        // the trip has a drop leg.
        Run drop = run(t, DROP, date);
        JsonObject o = new JsonObject();
        o.addProperty("trip_definition_id", t.id);
        o.addProperty("trip_name", t.name);
        o.addProperty("trip_type", type);
        o.addProperty("vehicle_no", vehicles.get(t.vehicleId).number);
        o.addProperty("no_of_students", tripStudents(t).size());
        // The TreeSet sorts and drops repeats, e.g. [6, 2, 2] is written as [2,6].
        o.add("schedule_days", gson.toJsonTree(new TreeSet<>(t.scheduleDays)));
        // Epoch millis, with zero when there is no such leg.
        o.addProperty("trip_start_time", head == null ? 0 : head.start);
        o.addProperty("trip_end_time", head == null ? 0 : head.end);
        if (head != null) {
            o.addProperty("pickup_trip_time_start", timeText(head.start, t));
            o.addProperty("pickup_trip_time_end", timeText(head.end, t));
            // E.g. a leg from 07:00 to 08:30 reads "1 hr 30 min".
            o.addProperty("trip_duration", duration(head));
        }
        o.addProperty("drop_trip_start_time", drop == null ? 0 : drop.start);
        o.addProperty("drop_trip_end_time", drop == null ? 0 : drop.end);
        if (drop != null) {
            o.addProperty("drop_trip_time_start", timeText(drop.start, t));
            o.addProperty("drop_trip_time_end", timeText(drop.end, t));
            o.addProperty("trip_duration_drop", duration(drop));
        }
        return o;
    }

    private JsonObject tripStops(Map<String, String> p) {
        // TripId here is the trip definition id, not an actual trip id.
        Trip t = trips.get(num(p, "TripId"));
        if (t == null) {
            return fail("Unknown trip " + p.get("TripId"));
        }
        Run r = run(num(p, "ActualTripId"));
        // An actual trip of another trip, an unscheduled day or a bad id all fall back to choosing
        // the leg from TripType.
        if (r == null || r.trip != t) {
            // Grouped as (drop asked and the trip has a drop) or the trip has no pickup. A trip
            // without a pickup therefore always gives DROP, even for TripType "pickup".
            int leg = "drop".equalsIgnoreCase(p.get("TripType")) && t.drop != null || t.pickup == null ? DROP : PICKUP;
            // The chosen leg always has times, because index() requires a pickup or a drop, so r
            // is not null here.
            r = run(t, leg, today(t)); // the leg asked for: only its order of stops matters
        }
        List<Stop> stops = r.stops();
        JsonArray list = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            Stop s = stops.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("student_point_id", s.id);
            // label names stops by position in this leg, so on the drop leg the school is "start".
            o.addProperty("point_name", label(stops, i));
            o.addProperty("location", s.address);
            o.addProperty("latitude", s.latitude);
            o.addProperty("longitude", s.longitude);
            // At the school stop this counts all of the trip's students.
            o.addProperty("total_student", studentsAt(t, s).size());
            list.add(o);
        }
        JsonObject detail = new JsonObject();
        detail.add("point_detail", list);
        return ok(r.type() + " stops of " + t.name, detail);
    }

    private JsonObject runningTrip(Map<String, String> p) {
        JsonObject o = new JsonObject();
        // An id of 0, missing or unreadable, means no trip and still succeeds. A non-zero id that
        // resolves to no run fails.
        int id = num(p, "ActualTripId");
        Run r = run(id);
        if (id != 0 && r == null) {
            return fail("Unknown actual trip " + id);
        }
        // True from before the leg starts until its end.
        o.addProperty("trip_running", r != null && System.currentTimeMillis() < r.end);
        JsonArray visited = new JsonArray();
        if (r != null) {
            // Walking the leg's stops keeps visited_points in driving order.
            for (Stop s : r.stops()) {
                if (visited(r).contains(s.id)) {
                    visited.add(s.id);
                }
            }
        }
        o.add("visited_points", visited);
        return ok(r == null ? "No trip running" : r.type() + " of " + r.trip.name, o);
    }

    private JsonObject pointStatus(Map<String, String> p) {
        Trip t = trips.get(num(p, "TripDefinitionId"));
        Run r = run(num(p, "ActualTripId"));
        // Either id may be given alone. When both are given they must name the same trip.
        if (r == null && t == null || r != null && t != null && r.trip != t) {
            return fail("Unknown trip");
        }
        if (r == null) {
            r = currentOrNext(t);
        }
        // Once the leg's end has passed, every stop's status is final.
        boolean ended = System.currentTimeMillis() >= r.end;
        Set<Integer> visited = visited(r);
        List<Stop> stops = r.stops();
        // The driving-order index of the furthest stop visited so far, or -1 when there is none.
        int lastVisited = -1;
        for (int i = 0; i < stops.size(); i++) {
            if (visited.contains(stops.get(i).id)) {
                lastVisited = i;
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            Stop s = stops.get(i);
            // Example: stops A, B, C, D with A and C visited during a running leg give A and C
            // Visited, B Missed and D Upcoming. After the end, A and C are Completed and D is
            // Missed.
            String status = visited.contains(s.id) ? (ended ? "Completed" : "Visited")
                    : ended || i < lastVisited ? "Missed" : "Upcoming";
            JsonObject o = new JsonObject();
            o.addProperty("point_id", s.id);
            o.addProperty("point_status", status);
            // Sent as a string, unlike the numeric counts in other answers.
            o.addProperty("students", String.valueOf(studentsAt(r.trip, s).size()));
            o.addProperty("type", r.type());
            list.add(o);
        }
        return ok(r.type() + " of " + r.trip.name, list);
    }

    /** getStudentsOnPoint (run from TripId) and the dashboard list (trip given, run may be 0). */
    private JsonObject studentsOnPoint(Run r, Trip t, int pointId) {
        // Same rule as pointStatus: a run or a trip is enough, and when both are given they must
        // agree.
        if (r == null && t == null || r != null && t != null && r.trip != t) {
            return fail("Unknown trip");
        }
        if (r == null) {
            r = currentOrNext(t);
        }
        List<Stop> stops = r.stops();
        for (int i = 0; i < stops.size(); i++) {
            // The point must be on this leg. Its index also decides its start or end label.
            if (stops.get(i).id == pointId) {
                return ok(r.type() + " at " + stops.get(i).name, studentItem(r, stops, i));
            }
        }
        return fail("Stop " + pointId + " is not on " + r.trip.name);
    }

    private JsonObject startEndList(Map<String, String> p) {
        Run r = run(num(p, "ActualTripId"));
        if (r == null) {
            return fail("Unknown trip " + p.get("ActualTripId"));
        }
        List<Stop> stops = r.stops();
        // The school is the last pickup stop, and the first stop once the drop leg reverses the
        // list.
        int school = r.leg == PICKUP ? stops.size() - 1 : 0;
        return ok(r.type() + " at school", studentItem(r, stops, school));
    }

    /** StudentItem: point_info of stops[i] and the students getting on or off there. */
    private JsonObject studentItem(Run r, List<Stop> stops, int i) {
        Stop s = stops.get(i);
        // At the school stop this is every student of the trip. Elsewhere it is the students whose
        // stop it is.
        List<Student> list = studentsAt(r.trip, s);
        JsonObject info = new JsonObject();
        info.addProperty("no_of_students", list.size());
        info.addProperty("point_name", label(stops, i));
        info.addProperty("point_address", s.address);
        info.addProperty("trip_type", r.type());
        JsonArray array = new JsonArray();
        for (Student st : list) {
            // No search point is passed, so the other_* flags come out false.
            array.add(studentInfo(st, r, null));
        }
        JsonObject item = new JsonObject();
        item.add("point_info", info);
        item.add("student_info", array);
        return item;
    }

    /** StudentItem.StudentInfo; the other_* flags only for a search (searchPoint not null). */
    private JsonObject studentInfo(Student st, Run r, Integer searchPoint) {
        JsonObject o = new JsonObject();
        o.addProperty("student_id", st.id);
        o.addProperty("first_name", st.firstName);
        o.addProperty("last_name", st.lastName);
        o.addProperty("class", st.className);
        o.addProperty("division", st.division);
        o.addProperty("address", st.address);
        o.addProperty("tag", st.tag);
        o.addProperty("imageid", st.imageId);
        // The student's last mark on this run, if there is one.
        Mark m = r == null ? null : marks(r).get(st.id);
        o.addProperty("is_attend", m != null && m.present);
        // Boarding point: the student's stop on the pickup leg, the school on the drop leg.
        int boardsAt = r == null ? 0 : r.leg == PICKUP ? st.stopId : r.trip.stops.get(r.trip.stops.size() - 1).id;
        // True only for a present boarding mark of a student of this trip made at a stop other
        // than where they board, e.g. a pickup student of stop 5 marked at stop 6.
        o.addProperty("boarded_from_other_point", m != null && m.present && m.boarding && st.trip == r.trip && m.pointId != boardsAt);
        if (m != null) {
            // Absent takes precedence. A present mark reads Boarded when boarding and Dropped
            // otherwise.
            o.addProperty("student_was", !m.present ? "Absent" : m.boarding ? "Boarded" : "Dropped");
        }
        if (r != null) {
            o.addProperty("action", r.type());
            // True for a student of another trip, as a search on this run can find.
            boolean otherTrip = st.trip != r.trip;
            o.addProperty("other_trip_student", searchPoint != null && otherTrip);
            // Flags a student of this trip whose stop is not the searched point. A search without
            // StudentPointId passes 0.
            o.addProperty("other_point_student", searchPoint != null && !otherTrip && st.stopId != searchPoint);
        }
        return o;
    }

    private JsonObject search(Map<String, String> p) {
        Driver d = drivers.get(num(p, "DriverId"));
        Run r = run(num(p, "ActualTripId"));
        // Uses the driver's school, else the school of the actual trip's trip. When neither is
        // known the call fails.
        School school = d != null ? d.school : r != null ? r.trip.school : null;
        if (school == null) {
            return fail("Unknown driver " + p.get("DriverId"));
        }
        // Matched as a substring without case, so a query that spans the end of the first name and
        // the start of the last matches through the joined full name.
        String name = p.get("StudentName") == null ? "" : p.get("StudentName").trim().toLowerCase(Locale.ROOT);
        Set<Integer> ids = new HashSet<>();
        for (String id : list(p.get("StudentIds"))) {
            // Non-numeric ids are ignored instead of failing the call.
            if (id.matches("\\d+")) {
                ids.add(Integer.parseInt(id));
            }
        }
        Set<String> tags = new HashSet<>();
        for (String tag : list(p.get("QrCodes"))) {
            tags.add(tag.toLowerCase(Locale.ROOT));
        }
        JsonArray found = new JsonArray();
        for (Student st : school.students) {
            String first = st.firstName.toLowerCase(Locale.ROOT);
            String last = st.lastName.toLowerCase(Locale.ROOT);
            // A student matches by name, by id or by tag, and any one of them is enough. Only the
            // school's own students are searched.
            if (!name.isEmpty() && (first.contains(name) || last.contains(name) || (first + " " + last).contains(name))
                    || ids.contains(st.id) || st.tag != null && tags.contains(st.tag.toLowerCase(Locale.ROOT))) {
                // A missing StudentPointId gives 0, still non-null, so the other_* flags are
                // computed whenever there is a run. With r null, they and action are left out.
                found.add(studentInfo(st, r, num(p, "StudentPointId")));
            }
        }
        return ok(found.size() + " students found", found);
    }

    private JsonObject addAttendance(Map<String, String> p) {
        // TripId here is an actual trip id, as getDriverNextTrip returns it.
        Run r = run(num(p, "TripId"));
        if (r == null) {
            return fail("Unknown trip " + p.get("TripId"));
        }
        int pointId = num(p, "PointId");
        // The point may be any stop of the trip, whichever leg the run is.
        if (stopOf(r.trip, pointId) == null) {
            return fail("Stop " + pointId + " is not on " + r.trip.name);
        }
        // Tags pair with student ids by list position.
        return mark(r, list(p.get("StudentId")), list(p.get("QrCodeTag")), pointId, bool(p, "IsBoarding"), bool(p, "IsPresent"));
    }

    private JsonObject addStartEndAttendance(Map<String, String> p) {
        Run r = run(num(p, "ActualTripId"));
        if (r == null) {
            return fail("Unknown trip " + p.get("ActualTripId"));
        }
        List<Stop> stops = r.stops();
        // The school end of this leg: the last stop on pickup, the first on drop.
        Stop school = stops.get(r.leg == PICKUP ? stops.size() - 1 : 0);
        // On the drop leg students board at the school; on the pickup leg they get off there.
        return mark(r, list(p.get("StudentIds")), list(p.get("QrCodeTags")), school.id, r.leg == DROP, bool(p, "IsPresent"));
    }

    private JsonObject mark(Run r, List<String> ids, List<String> tags, int pointId, boolean boarding, boolean present) {
        // Tags alone are not enough, because only ids pick students.
        if (ids.isEmpty()) {
            return fail("No student given");
        }
        List<Student> list = new ArrayList<>();
        // Every id is checked before anything is stored, so one unknown id saves no mark at all.
        for (String id : ids) {
            Student st = id.matches("\\d+") ? students.get(Integer.parseInt(id)) : null;
            // A student of another school counts as unknown.
            if (st == null || st.trip.school != r.trip.school) {
                return fail("Unknown student " + id);
            }
            list.add(st);
        }
        for (int i = 0; i < list.size(); i++) {
            Mark m = new Mark();
            m.pointId = pointId;
            m.boarding = boarding;
            m.present = present;
            m.tag = i < tags.size() ? tags.get(i) : null;
            // Replaces any earlier mark of the student on this run. A repeated id in one call
            // keeps its last mark, and the count below includes the repeats.
            marks(r).put(list.get(i).id, m);
        }
        return ok("Attendance saved for " + list.size() + " students", null);
    }

    private JsonObject addTrip(Map<String, String> p) {
        Driver d = drivers.get(num(p, "DriverId"));
        if (d == null) {
            return fail("Unknown driver " + p.get("DriverId"));
        }
        String name = p.get("TripName") == null ? "" : p.get("TripName").trim();
        if (name.isEmpty()) {
            return fail("Please enter a trip name");
        }
        List<double[]> points, path;
        List<Long> pointTimes = new ArrayList<>(), pathTimes = new ArrayList<>();
        try {
            // Both polylines must be present. A null one throws and is answered as an unreadable
            // trip.
            points = decodePolyline(p.get("PointLatlong"));
            path = decodePolyline(p.get("PathLatlong"));
            // Point times and path times are epoch millis, one for each decoded coordinate.
            for (String s : list(p.get("PointTime"))) {
                pointTimes.add(Long.parseLong(s));
            }
            for (String s : list(p.get("PathTime"))) {
                pathTimes.add(Long.parseLong(s));
            }
        } catch (RuntimeException e) {
            return fail("Unreadable trip: " + e.getMessage());
        }
        if (points.size() < 2) {
            return fail("A trip needs at least two points");
        }
        // E.g. 3 points need exactly 3 point times, and the path and its times must also agree in
        // count.
        if (pointTimes.size() != points.size() || pathTimes.size() != path.size()) {
            return fail("Expected " + points.size() + " point times and " + path.size() + " path times, got "
                    + pointTimes.size() + " and " + pathTimes.size());
        }
        Trip t = new Trip();
        // One above the highest trip id so far, or 1 when there is none.
        t.id = trips.isEmpty() ? 1 : Collections.max(trips.keySet()) + 1;
        t.name = name;
        t.driverId = d.id;
        t.vehicleId = d.vehicleId;
        t.school = d.school;
        // Times are read in the school's zone, so the weekday and times of day agree with what
        // nextTrip computes later.
        ZonedDateTime first = Instant.ofEpochMilli(pointTimes.get(0)).atZone(d.school.zone);
        ZonedDateTime last = Instant.ofEpochMilli(pointTimes.get(pointTimes.size() - 1)).atZone(d.school.zone);
        // Scheduled only on the weekday of the first point time, so getDriverNextTrip shows it on
        // that weekday only.
        t.scheduleDays.add(calendarDay(first.toLocalDate()));
        // Only a pickup leg is made. Its window runs from the first to the last point time, cut to
        // whole minutes.
        t.pickup = new Times();
        t.pickup.from = first.toLocalTime().withSecond(0).withNano(0);
        t.pickup.to = last.toLocalTime().withSecond(0).withNano(0);
        // A last time that falls earlier in the day than the first, e.g. across midnight, gives a
        // zero-length leg instead.
        if (t.pickup.to.isBefore(t.pickup.from)) {
            t.pickup.to = t.pickup.from;
        }
        t.pickup.start = t.pickup.from.format(TIME_OF_DAY);
        t.pickup.end = t.pickup.to.format(TIME_OF_DAY);
        // New stop ids continue above the largest stop id of any trip, e.g. after 40 the stops get
        // 41, 42 and so on.
        int stopId = 0;
        for (Trip other : trips.values()) {
            for (Stop s : other.stops) {
                stopId = Math.max(stopId, s.id);
            }
        }
        for (int i = 0; i < points.size(); i++) {
            Stop s = new Stop();
            s.id = ++stopId;
            s.latitude = points.get(i)[0];
            s.longitude = points.get(i)[1];
            s.name = i == 0 ? "start" : i == points.size() - 1 ? "end" : "Stop " + i;
            s.address = String.format(Locale.ROOT, "%.5f, %.5f", s.latitude, s.longitude);
            t.stops.add(s);
        }
        // No student has these new stop ids, so the trip reports no students.
        trips.put(t.id, t);
        d.school.trips.add(t);
        return ok("Trip " + name + " saved with " + points.size() + " stops", null);
    }

    private JsonObject newImei(Map<String, String> p) {
        Vehicle v = vehicles.get(num(p, "VehicleId"));
        if (v == null) {
            return fail("Unknown vehicle " + p.get("VehicleId"));
        }
        JsonObject o = new JsonObject();
        // The IMEI configured for the vehicle in the data file.
        o.addProperty("DEVICE_IMEI_NO", v.imei);
        o.addProperty("VEHICLE_ID", v.id);
        return ok("Tracking device of " + v.number, o);
    }

    private JsonObject deviceActive(Map<String, String> p) {
        String imei = p.get("Imei") == null ? "" : p.get("Imei").trim();
        for (Vehicle v : vehicles.values()) {
            // The IMEI must match exactly after trimming. An inactive vehicle or an empty IMEI
            // fails.
            if (v.active && !imei.isEmpty() && imei.equals(v.imei)) {
                return ok("Device of " + v.number + " is active", null);
            }
        }
        return fail("Device " + imei + " is not active");
    }

    // ---------------------------------------------------------------- trips, runs, visits

    /** That trip's leg on that day (schedule not checked), or null when the trip has no such leg. */
    private static Run run(Trip t, int leg, LocalDate date) {
        // A leg code other than 1 or 2 selects no times and gives null.
        Times times = leg == PICKUP ? t.pickup : leg == DROP ? t.drop : null;
        if (times == null) {
            return null;
        }
        Run r = new Run();
        r.trip = t;
        r.leg = leg;
        r.date = date;
        // atZone moves a local time that falls in a daylight-saving gap forward, so start and end
        // are still real instants.
        r.start = date.atTime(times.from).atZone(t.school.zone).toInstant().toEpochMilli();
        r.end = date.atTime(times.to).atZone(t.school.zone).toInstant().toEpochMilli();
        return r;
    }

    /** The run an actual trip id stands for (its day of year taken within the last year), or null. */
    private Run run(int actualTripId) {
        // Integer division recovers the trip id, e.g. 1200451 / 100000 = 12.
        Trip t = actualTripId > 0 ? trips.get(actualTripId / 100000) : null;
        // The middle digits are the day of year: 1200451 % 100000 = 451, and 451 / 10 = 45. The
        // leg is the last digit, 1.
        int day = actualTripId % 100000 / 10;
        if (t == null || day < 1) {
            return null;
        }
        LocalDate today = today(t);
        // A day later in the year than today must be from last year, e.g. day 360 asked on day 10
        // means last year's day 360.
        int year = day > today.getDayOfYear() ? today.getYear() - 1 : today.getYear();
        // Day 366 in a year that is not a leap year gives no run.
        if (day > LocalDate.of(year, 1, 1).lengthOfYear()) {
            return null;
        }
        LocalDate date = LocalDate.ofYearDay(year, day);
        // Only a day on the trip's schedule gives a run. A leg digit other than 1 or 2 gets null
        // from run().
        return t.scheduleDays.contains(calendarDay(date)) ? run(t, actualTripId % 10, date) : null;
    }

    /** The trip's legs of that day, by start time (none when it does not run that day). */
    private static List<Run> legs(Trip t, LocalDate date) {
        List<Run> list = new ArrayList<>();
        // An unscheduled day gives an empty list. On a scheduled day each leg the trip has is
        // included.
        for (int leg : t.scheduleDays.contains(calendarDay(date)) ? new int[]{PICKUP, DROP} : new int[0]) {
            Run r = run(t, leg, date);
            if (r != null) {
                list.add(r);
            }
        }
        // Sorted by start, so a drop set earlier than the pickup comes first.
        list.sort((a, b) -> Long.compare(a.start, b.start));
        return list;
    }

    /** For a trip asked about without an actual trip: today's leg running or next, else its last leg, else its pickup. */
    private static Run currentOrNext(Trip t) {
        LocalDate today = today(t);
        List<Run> legs = legs(t, today);
        long now = System.currentTimeMillis();
        // The first leg not yet over, whether it is running or still to come.
        for (Run r : legs) {
            if (now < r.end) {
                return r;
            }
        }
        // On a day without legs, today's pickup (or the drop when there is no pickup) is built
        // regardless of the schedule, so callers always get a run.
        return !legs.isEmpty() ? legs.get(legs.size() - 1) : run(t, t.pickup != null ? PICKUP : DROP, today);
    }

    /**
     * Stops that a record of the trip's vehicle came within 100 m of during the run: a live record
     * (L) counts when it arrived, a history record (H, sent again later) at the time it carries.
     */
    private Set<Integer> visited(Run r) {
        Set<Integer> ids = new HashSet<>();
        // Records are matched to the trip by its vehicle's IMEI.
        String imei = vehicles.get(r.trip.vehicleId).imei;
        for (Gps g : gps) {
            // A history record whose time is 0 or less falls back to its arrival time.
            long at = g.history && g.time > 0 ? g.time : g.received;
            // The window is inclusive at both ends. Records from the vehicle's other legs fall
            // outside it unless the legs overlap.
            if (at >= r.start && at <= r.end && g.imei.equals(imei)) {
                // All of the trip's stops are tested, whichever direction the leg runs.
                for (Stop s : r.trip.stops) {
                    if (metres(g.latitude, g.longitude, s.latitude, s.longitude) <= VISIT_METRES) {
                        ids.add(s.id);
                    }
                }
            }
        }
        return ids;
    }

    private Map<Integer, Mark> marks(Run r) {
        // Created on first use, so even reading the marks of a run stores an empty map.
        Map<Integer, Mark> map = attendance.get(r.id());
        if (map == null) {
            // Keeps students in the order they were first marked.
            map = new LinkedHashMap<>();
            attendance.put(r.id(), map);
        }
        return map;
    }

    private List<Student> tripStudents(Trip t) {
        List<Student> list = new ArrayList<>();
        for (Student s : students.values()) {
            // Compares references: index() stores this very Trip object in each student.
            if (s.trip == t) {
                list.add(s);
            }
        }
        return list;
    }

    /** Students getting on or off at a stop: at the school (last pickup stop) all of the trip's. */
    private List<Student> studentsAt(Trip t, Stop stop) {
        // Compared by reference with the trip's last pickup stop, which is the school on either
        // leg.
        if (stop == t.stops.get(t.stops.size() - 1)) {
            return tripStudents(t);
        }
        List<Student> list = new ArrayList<>();
        for (Student s : tripStudents(t)) {
            if (s.stopId == stop.id) {
                list.add(s);
            }
        }
        return list;
    }

    private static Stop stopOf(Trip t, int id) {
        for (Stop s : t.stops) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** The name the app sees: "start" and "end" for the first and last stop of the leg. */
    private static String label(List<Stop> stops, int i) {
        // Position-based, so on the drop leg the school is "start" and the first pickup stop is
        // "end".
        return i == 0 ? "start" : i == stops.size() - 1 ? "end" : stops.get(i).name;
    }

    private Driver driverByMobile(String mobileDigits) {
        for (Driver d : drivers.values()) {
            // An empty number never matches. The first driver in map order whose digits match
            // wins.
            if (!mobileDigits.isEmpty() && mobileDigits.equals(digits(d.mobile))) {
                return d;
            }
        }
        return null;
    }

    private static LocalDate today(Trip t) {
        return Instant.ofEpochMilli(System.currentTimeMillis()).atZone(t.school.zone).toLocalDate();
    }

    /** Calendar.DAY_OF_WEEK numbering: 1 = Sunday ... 7 = Saturday. */
    private static int calendarDay(LocalDate date) {
        // getValue gives Monday 1 to Sunday 7, and % 7 + 1 turns Monday into 2, Saturday into 7
        // and Sunday into 1.
        return date.getDayOfWeek().getValue() % 7 + 1;
    }

    private static String timeText(long millis, Trip t) {
        // E.g. 14:05 in the school's zone reads "02:05 PM".
        return Instant.ofEpochMilli(millis).atZone(t.school.zone).format(TIME_TEXT);
    }

    private static String duration(Run r) {
        // Whole minutes, rounded down.
        long minutes = (r.end - r.start) / 60000;
        // 90 minutes gives "1 hr 30 min", and 45 gives "45 min".
        return minutes >= 60 ? minutes / 60 + " hr " + minutes % 60 + " min" : minutes + " min";
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        // Haversine distance on a sphere with a radius of 6371000 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, ...) keeps rounding from pushing asin outside its domain.
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Google's encoded polyline format (what Utility.encode / PolyUtil write). */
    private static List<double[]> decodePolyline(String encoded) {
        // A null string throws, and addTrip turns that into a failure answer. An empty string
        // gives an empty list.
        if (encoded == null) {
            throw new IllegalArgumentException("no polyline");
        }
        List<double[]> list = new ArrayList<>();
        int index = 0;
        long lat = 0, lng = 0;
        // Each pair is two variable-length values, latitude then longitude, each a delta from the
        // previous pair.
        while (index < encoded.length()) {
            long[] values = new long[2];
            for (int k = 0; k < 2; k++) {
                long result = 0;
                int shift = 0, b;
                do {
                    // Running out of text mid-value, or needing more than seven 5-bit chunks
                    // (shift past 30), rejects the text.
                    if (index >= encoded.length() || shift > 30) {
                        throw new IllegalArgumentException("broken polyline");
                    }
                    // Each character carries its value plus 63. A value outside 0..63 is rejected.
                    b = encoded.charAt(index++) - 63;
                    if (b < 0 || b > 63) {
                        throw new IllegalArgumentException("broken polyline");
                    }
                    // The low five bits are data, least significant chunk first. A set 0x20 bit
                    // means another chunk follows.
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit is the sign, e.g. result 4 gives 2 and result 3 gives ~1 = -2.
                values[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += values[0];
            lng += values[1];
            // Values count 1e-5 degrees, so a running total of 123456 is 1.23456 degrees.
            list.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return list;
    }

    // ---------------------------------------------------------------- TCP 5217

    private void accept(ServerSocket server) {
        // Loops until stopTcp closes this listener. accept then throws, and the isClosed test ends
        // the loop.
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                synchronized (this) {
                    // A connection accepted after stopTcp, or on a listener since replaced, is
                    // closed at once so the app's send fails.
                    if (tcp != server) {
                        closeQuietly(socket);
                        continue;
                    }
                    tcpClients.add(socket);
                }
                // One daemon thread per connection.
                daemon("backend-tcp", () -> connection(socket));
            } catch (IOException e) {
                // closed by stopTcp
            }
        }
    }

    /**
     * Reads chunks; once what has arrived ends in CRLF its records are checked: all well-formed:
     * stored and "OK"; else "NO" (the app keeps the data as history). A partial chunk left alone
     * for a second also gets "NO".
     */
    private void connection(Socket socket) {
        try {
            // Reads wake up every second, which is how a partial chunk left alone for a second
            // gets answered.
            socket.setSoTimeout(1000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    // An idle connection with nothing pending just keeps waiting.
                    if (pending.size() > 0) {
                        // The partial data is dropped, not kept for the next read.
                        pending.reset();
                        out.write("NO".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                    continue;
                }
                // End of stream: the app has closed its side.
                if (n < 0) {
                    break;
                }
                pending.write(buffer, 0, n);
                // The whole pending buffer is decoded each time, so a record split across reads is
                // joined before the CRLF test.
                String text = new String(pending.toByteArray(), StandardCharsets.UTF_8);
                // Only a buffer ending exactly in CRLF is processed. One that ends mid-record
                // waits for more data or for the timeout.
                if (text.endsWith("\r\n")) {
                    pending.reset();
                    // Two bytes without a line end: one answer per processed buffer, however many
                    // records it held.
                    out.write((receive(text) ? "OK" : "NO").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            closeQuietly(socket);
            synchronized (this) {
                tcpClients.remove(socket);
            }
        }
    }

    private synchronized boolean receive(String chunk) {
        boolean all = true;
        int count = 0;
        // split drops trailing empty strings, so a buffer holding only CRLF yields no lines and
        // count stays 0. An empty line between records makes all false.
        for (String line : chunk.split("\r\n")) {
            Gps g = parseRecord(line);
            if (g == null) {
                all = false;
            } else {
                // Well-formed records are stored even when another line in the same chunk fails
                // and the answer is NO.
                gps.add(g);
                count++;
            }
        }
        // OK only when every line parsed and at least one did.
        return all && count > 0;
    }

    /**
     * extra/Protocal's record, 20 comma-separated fields: 0 header, 1 L/H, 2 IMEI, 3 latitude,
     * 4 longitude, 5 altitude, 6 speed, 7 time (millis), 8 accuracy, 9 priority ON/OFF, 10 battery,
     * 11-15 signal, satellites, heading, GPRS, Wi-Fi, 16 flags, 17 network, 18 trip id, 19 student ids.
     */
    private static Gps parseRecord(String line) {
        // Limit -1 keeps trailing empty fields, so a record ending in empty fields still counts
        // 20.
        String[] f = line.split(",", -1);
        try {
            // Only some fields are checked: header and IMEI not blank, type L or H, priority ON or
            // OFF, trip id digits with an optional minus, student ids digits and '#'.
            if (f.length != 20 || f[0].trim().isEmpty() || !f[1].matches("[LH]") || f[2].trim().isEmpty()
                    || !f[9].matches("ON|OFF") || !f[18].matches("-?\\d+") || !f[19].matches("[\\d#]+")) {
                return null;
            }
            Gps g = new Gps();
            g.raw = line;
            g.imei = f[2].trim();
            // An unparseable number in field 3, 4 or 7 throws NumberFormatException and rejects
            // the record.
            g.latitude = Double.parseDouble(f[3]);
            g.longitude = Double.parseDouble(f[4]);
            g.time = Long.parseLong(f[7].trim());
            g.received = System.currentTimeMillis();
            g.history = "H".equals(f[1]);
            // Coordinates outside the valid degree ranges reject the record.
            return Math.abs(g.latitude) <= 90 && Math.abs(g.longitude) <= 180 ? g : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        // Every answer carries RESULT and MSG. DATA is added only when there is data.
        o.addProperty("RESULT", "SUCCESS");
        o.addProperty("MSG", message);
        if (data != null) {
            o.add("DATA", data);
        }
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RESULT", "FAIL");
        o.addProperty("MSG", message);
        return o;
    }

    private static int num(Map<String, String> p, String name) {
        try {
            // A missing or non-integer value reads as 0, which callers treat as not given; " 12 "
            // reads as 12.
            return p.get(name) == null ? 0 : Integer.parseInt(p.get(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(Map<String, String> p, String name) {
        // Only "true" in any case, or "1". Anything else, including a missing value, is false.
        return "true".equalsIgnoreCase(p.get(name)) || "1".equals(p.get(name));
    }

    /** A comma-separated field as its non-empty, trimmed items. */
    private static List<String> list(String value) {
        List<String> items = new ArrayList<>();
        if (value != null) {
            // E.g. "3, ,5," gives [3, 5].
            for (String s : value.split(",")) {
                if (!s.trim().isEmpty()) {
                    items.add(s.trim());
                }
            }
        }
        return items;
    }

    private static String digits(String mobile) {
        // Keeps only digits. null gives "", which matches no driver.
        return mobile == null ? "" : mobile.replaceAll("\\D", "");
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                // A pair without '=' maps its name to null, and a pair with a malformed percent
                // escape is skipped. A later pair with the same name replaces an earlier one.
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // skip a malformed pair
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact body length is declared before the body is written.
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed in every case, including on error.
            in.close();
        }
    }

    private static Thread daemon(String name, Runnable task) {
        Thread t = new Thread(task, name);
        // Daemon threads, so they never keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                // A null argument is ignored, and close errors are swallowed.
                c.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a setting that was absent is restored by
        // clearing it.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
