// Replacement clinic server (a stand-in for the clinic's real server, which can't be had here): its in-memory data, loaded from seed.json.
package clinicserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** The whole server state; seed.json is read straight into these fields and then kept in memory. */
final class Data {
    /** Anything with a date: seed gives day (offset from today) and time (HH:mm), the server keeps epoch seconds. */
    static class Dated { int day; String time; transient long at; }

    static final class Clinic {
        String id, partnerId, name, email, city, town, adress, phone, gsm, fax, tax, taxNumber, authPerson, logoColour,
                membershipStart, membershipEnd;
        transient String logo;
    }

    static final class User {
        String id, username, password, name, surname, gsm, colour, workStart, workEnd, maxAppointmentDays;
        boolean active, tempPassword, doctor;
        Map<String, String> prefs = new HashMap<>();
        transient String deviceToken, deviceOs;
        String fullName() { return name + " " + surname; }
    }

    static final class AppType { String id, name, value, isActive; }
    static final class Contract { String id, type, shortName, name, text; }
    static final class Treatment extends Dated { String type, note, currency; int[] teeth; List<String> types; double price; }
    static final class Payment extends Dated { double amount; String currency; }
    static final class Photo extends Dated { String id, note = "", colour; transient String image; }

    static final class Patient extends Dated {
        String id, name = "", surname = "", gsm = "", email = "", tcNo = "", gender = "", sehir = "", nationality = "", photoColour;
        transient String photo = "";
        List<Treatment> treatments = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        List<Photo> photos = new ArrayList<>();
    }

    static final class Appointment extends Dated { String id, pId, drId, type, note; int minutes; long end() { return at + minutes * 60L; } }
    static final class Message extends Dated { boolean fromUser; String text; }
    static final class Ticket { String id, title; boolean closed; List<Message> messages = new ArrayList<>(); }
    static final class News extends Dated { String id, type, title; }
    static final class Campaign { String title, endDate, text; }
    static final class Registration { String name, phone, email; }
    static final class Referral extends Dated { String name, gsm; }
    static final class Sms extends Dated { String userId, patientId, gsm, content; }

    String timeZone;
    Clinic clinic;
    List<User> users;
    List<AppType> appointmentTypes;
    List<Contract> contracts;
    List<Patient> patients;
    List<Appointment> appointments;
    List<Ticket> tickets;
    List<News> news;
    Campaign campaign;
    List<Registration> registrations;
    List<Referral> referrals = new ArrayList<>();
    transient List<Sms> smsSent = new ArrayList<>();
    /** Image bytes by image id; every upload gets a new id so that cached image URLs never show stale bytes. */
    transient Map<String, byte[]> images = new HashMap<>();
    /** Login tokens to user ids; a new login adds a token and never revokes an earlier one. */
    transient Map<String, String> tokens = new HashMap<>();
    private transient int nextId = 1000;
    private transient ZoneId zone;
    private static final SecureRandom RANDOM = new SecureRandom();

    static Data load(Path seed) throws IOException {
        Data d = new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), Data.class);
        d.zone = ZoneId.of(d.timeZone);
        d.clinic.logo = d.storeImage(png(d.clinic.logoColour));
        for (Patient p : d.patients) {
            d.date(p);
            p.photo = p.photoColour == null ? "" : d.storeImage(png(p.photoColour));
            p.treatments.forEach(d::date);
            p.payments.forEach(d::date);
            for (Photo ph : p.photos) {
                d.date(ph);
                ph.id = d.newId();
                ph.image = d.storeImage(png(ph.colour));
            }
        }
        d.appointments.forEach(d::date);
        d.tickets.forEach(t -> t.messages.forEach(d::date));
        d.news.forEach(d::date);
        d.referrals.forEach(d::date);
        return d;
    }

    ZoneId zone() { return zone; }

    private void date(Dated x) {
        x.at = LocalDate.now(zone).plusDays(x.day).atTime(LocalTime.parse(x.time == null ? "12:00" : x.time)).atZone(zone).toEpochSecond();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    <T extends Dated> T stamped(T x) { x.at = now(); return x; }

    String newId() { return Integer.toString(nextId++); }

    String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String storeImage(byte[] bytes) {
        String id = "img" + newId();
        images.put(id, bytes);
        return id;
    }

    /** The path the app puts after its base URL; it appends the auth fields with "&". */
    static String imagePath(String imageId) { return imageId == null || imageId.isEmpty() ? "" : "?s=pcard&t=image&id=" + imageId; }

    User user(String id) { return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null); }
    Patient patient(String id) { return patients.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null); }
    Ticket ticket(String id) { return tickets.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null); }

    /** Ten digits of a Turkish GSM number, whether sent masked, bare or with a leading 0 or 90. */
    static String phone10(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        if (d.length() == 12 && d.startsWith("90")) return d.substring(2);
        if (d.length() == 11 && d.startsWith("0")) return d.substring(1);
        return d;
    }

    /** A square PNG of one colour ("#RRGGBB"), for the seed's photos and logo. */
    static byte[] png(String hex) {
        int c = Integer.parseInt(hex.substring(1), 16), size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int i = 0; i < raw.length; i++) {
            int col = i % (1 + size * 3);
            raw[i] = col == 0 ? 0 : (byte) (c >> (8 * (2 - (col - 1) % 3)));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) { z.write(raw); }
            chunk(o, "IDAT", idat.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
