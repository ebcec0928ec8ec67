// Replacement clinic server (a stand-in for the clinic's real server, which can't be had here): the calls of the app's RestMethods.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;
import clinicserver.Data.Appointment;
import clinicserver.Data.Message;
import clinicserver.Data.Patient;
import clinicserver.Data.Photo;
import clinicserver.Data.Ticket;
import clinicserver.Data.User;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Answers each call by its s and t query values, with the JSON field names of the app's model
 * classes. Every call but the public ones must carry _partnerId/_userId/_authToken of a login.
 */
final class Api {
    interface Call { Object run(Req r, User u); }

    static final Locale TR = new Locale("tr");
    static final List<String> CURRENCIES = List.of("TRY", "USD", "EUR", "GBP");
    static final List<String> PREFS = List.of("emailMonthlyReports", "emailCampaigns", "emailLegalAnnouncements", "smsCampaigns", "smsLegalAnnouncements");
    private static final Set<String> PUBLIC = Set.of("login/apiLogin", "login/getContractsId", "login/openContracts", "public/getMobileNewsFeed");
    private static final Set<String> PAGES = Set.of("login/openContracts", "reports/monthlyStatus", "announcement/referralCampaignDetails", "pcard/image");

    private final Data d;
    private final Pages pages;
    private final Map<String, Call> calls = new LinkedHashMap<>();

    Api(Data d) {
        this.d = d;
        this.pages = new Pages(d);
        calls.put("login/apiLogin", this::login);
        calls.put("login/getContractsId", this::contracts);
        calls.put("public/getMobileNewsFeed", this::newsFeed);
        calls.put("api/getPatients", this::patients);
        calls.put("api/getPatient", this::patient);
        calls.put("api/patient", this::savePatient);
        calls.put("api/deletePatient", this::deletePatient);
        calls.put("pcard/uploadImg", this::uploadImage);
        calls.put("api/getPatientImages", this::patientImages);
        calls.put("pcard/getTreatments", this::treatments);
        calls.put("pcard/patientGetPrice", this::prices);
        calls.put("appoint/sAppoint", this::patientAppointments);
        calls.put("api/getDoctorsV1", this::doctors);
        calls.put("api/getActiveAppoint", this::appointmentTypes);
        calls.put("api/getActiveCalendarTime", this::workingHours);
        calls.put("api/getAppoints", this::appointments);
        calls.put("api/setAppoint", this::createAppointment);
        calls.put("api/cancelAppoint", this::cancelAppointment);
        calls.put("api/getDeviceToken", this::deviceToken);
        calls.put("sms/sendSms", this::sendSms);
        calls.put("announcement/sendCampaignSMS", this::referral);
        calls.put("api/getSupport", this::tickets);
        calls.put("api/getSupportMessage", this::ticketMessages);
        calls.put("api/getSendMessage", this::replyTicket);
        calls.put("support/saveTicket", this::newTicket);
        calls.put("api/updateUser", this::profile);
        calls.put("setting/accountInfo", this::accountInfo);
        calls.put("api/updateUserPassword", this::changePassword);
        calls.put("login/openContracts", (r, u) -> pages.contract(r.get("id", "")));
        calls.put("reports/monthlyStatus", (r, u) -> pages.monthlyStatus(u));
        calls.put("announcement/referralCampaignDetails", (r, u) -> pages.referralCampaign(u));
        calls.put("pcard/image", (r, u) -> pages.image(r.get("id", "")));
    }

    Reply answer(Req r) {
        if (r.path.equals("/register.php")) return Reply.json(portal(r));
        if (!r.path.equals("/")) return Reply.html(404, "<p>Sayfa bulunamadı.</p>");
        String s = r.get("s"), t = r.get("t"), key = s + "/" + t;
        if (s == null && t == null) return pages.index();
        Call call = calls.get(key);
        if (call == null) return Reply.json(m("errorCode", 404, "message", "Bilinmeyen işlem: " + key));
        boolean open = PUBLIC.contains(key);
        User u = open ? null : auth(r);
        if (!open && u == null) return PAGES.contains(key) ? Reply.html(401, "<p>Oturum geçersiz.</p>") : Reply.json(unauthorized());
        Object out = call.run(r, u);
        return out instanceof Reply ? (Reply) out : Reply.json(out);
    }

    private User auth(Req r) {
        User u = d.user(d.tokens.get(r.get("_authToken", "")));
        boolean ok = u != null && u.active && u.id.equals(r.get("_userId")) && d.clinic.partnerId.equals(r.get("_partnerId"));
        return ok ? u : null;
    }

    /** One body for every model: errorCode 401 where the model has it, and its own failure flags elsewhere. */
    private static Map<String, Object> unauthorized() {
        return m("errorCode", 401, "err", true, "success", false, "suc", 0, "error", 401,
                "message", "Oturumunuz geçersiz, lütfen tekrar giriş yapınız.", "aaData", List.of(), "files", List.of(), "result", List.of());
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> envelope(Object data, String message) {
        return m("errorCode", 0, "err", null, "data", data, "message", message, "recordId", null);
    }

    private static Map<String, Object> failure(int code, String message) {
        return m("errorCode", code, "err", true, "message", message);
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    // ---- sign-in, sign-up, public ----

    private Object login(Req r, User none) {
        User u = d.users.stream().filter(x -> x.username.equalsIgnoreCase(r.get("username", "").trim())).findFirst().orElse(null);
        if (u == null || !d.clinic.partnerId.equals(r.get("partnerId", "").trim()) || !u.password.equals(r.get("password"))) {
            return m("suc", 0, "message", "İşyeri numarası, kullanıcı adı veya şifre hatalı.");
        }
        String token = "";
        if (u.active) {
            token = d.newToken();
            d.tokens.put(token, u.id);
        }
        return m("suc", 1, "authToken", m("userId", u.id, "token", token, "isValid", u.active ? "1" : "0", "tempPassword", u.tempPassword));
    }

    private Object contracts(Req r, User none) {
        String type = r.get("type", "register");
        List<Object> list = d.contracts.stream().filter(c -> c.type.equals(type))
                .map(c -> m("id", c.id, "shortName", c.shortName, "name", c.name)).collect(Collectors.toList());
        return envelope(list, "");
    }

    private Object newsFeed(Req r, User none) {
        List<Object> list = d.news.stream().sorted(Comparator.comparingLong((Data.News n) -> n.at).reversed())
                .map(n -> m("type", n.type, "id", n.id, "title", n.title)).collect(Collectors.toList());
        return m("data", list, "errorCode", "0", "message", "");
    }

    /** register.php: t=register creates a sign-up (error 11: phone already registered), t=reminder sends the password to a known phone. */
    private Object portal(Req r) {
        String phone = Data.phone10(r.get("phone"));
        Set<String> known = new HashSet<>();
        d.registrations.forEach(x -> known.add(Data.phone10(x.phone)));
        d.users.forEach(x -> known.add(Data.phone10(x.gsm)));
        boolean validPhone = phone.length() == 10 && phone.startsWith("5");
        switch (r.get("t", "")) {
            case "register": {
                if (blank(r.get("name")) || blank(r.get("email")) || !validPhone) return m("error", 1, "message", "Ad soyad, e-posta ve geçerli bir GSM numarası gereklidir.");
                if (known.contains(phone)) return m("error", 11, "message", "Bu telefon numarası ile daha önce kayıt olunmuş.");
                Set<String> accepted = new HashSet<>(r.all("acceptedContracts[]"));
                boolean allAccepted = d.contracts.stream().filter(c -> c.type.equals("register")).allMatch(c -> accepted.contains(c.id));
                if (!allAccepted) return m("error", 12, "message", "Lütfen tüm sözleşmeleri onaylayınız.");
                Data.Registration reg = new Data.Registration();
                reg.name = r.get("name").trim();
                reg.phone = phone;
                reg.email = r.get("email").trim();
                d.registrations.add(reg);
                return m("error", 0, "message", "Kaydınız alındı. Giriş bilgileriniz 0" + phone + " numarasına SMS ile gönderilecektir.");
            }
            case "reminder":
                if (!validPhone || !known.contains(phone)) return m("error", 13, "message", "Bu numara ile kayıtlı bir hesap bulunamadı.");
                return m("error", 0, "message", "Giriş bilgileriniz 0" + phone + " numarasına SMS ile gönderildi.");
            default:
                return m("error", 1, "message", "Bilinmeyen işlem.");
        }
    }

    // ---- patients ----

    /** One row of the patient list (PatientDetail); profilePhoto is "" when there is none, as the app measures its length. */
    private static Map<String, Object> row(Patient p) {
        return m("id", p.id, "name", p.name, "surname", p.surname, "gsm", p.gsm, "email", p.email, "tcNo", p.tcNo,
                "profilePhoto", Data.imagePath(p.photo));
    }

    private Object patients(Req r, User u) {
        String q = r.get("search", "").trim().toLowerCase(TR), qDigits = q.replaceAll("\\D", "");
        Collator collator = Collator.getInstance(TR);
        Comparator<Patient> order = "6".equals(r.get("iSortCol_0"))
                ? Comparator.comparingLong((Patient p) -> p.at).thenComparing(p -> Integer.parseInt(p.id))
                : Comparator.comparing((Patient p) -> p.name + " " + p.surname, collator);
        if ("desc".equalsIgnoreCase(r.get("sSortDir_0"))) order = order.reversed();
        List<Patient> found = d.patients.stream().filter(p -> {
            String text = (p.name + " " + p.surname + " " + p.gsm + " " + p.tcNo).toLowerCase(TR);
            return text.contains(q) || (q.matches("[\\d\\s()+-]+") && p.gsm.replaceAll("\\D", "").contains(qDigits));
        }).sorted(order).collect(Collectors.toList());
        long start = number(r.get("limitStart"), 0), length = number(r.get("limitLength"), 0);
        List<Object> page = found.stream().skip(Math.max(start, 0)).limit(length > 0 ? length : Long.MAX_VALUE).map(Api::row).collect(Collectors.toList());
        return m("aaData", page, "errorCode", 0, "iTotalDisplayRecords", String.valueOf(found.size()),
                "iTotalRecords", String.valueOf(d.patients.size()), "sEcho", number(r.get("sEcho"), 1));
    }

    private static long number(String s, long def) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private Object patient(Req r, User u) {
        Patient p = d.patient(r.get("id", ""));
        if (p == null) return failure(404, "Hasta bulunamadı.");
        return envelope(m("gsm", p.gsm, "sehir", p.sehir, "name", p.name, "profilePhoto", Data.imagePath(p.photo), "surname", p.surname,
                "nationality", p.nationality, "email", p.email, "id", p.id, "tcNo", p.tcNo), "");
    }

    /** t=patient: with an id it updates that patient (a profilePhoto field replaces or, when empty, removes the photo), without one it adds. */
    private Object savePatient(Req r, User u) {
        boolean update = !blank(r.get("id"));
        Patient p = update ? d.patient(r.get("id")) : new Patient();
        if (p == null) return m("suc", "0", "message", "Hasta bulunamadı.");
        if (!update && (blank(r.get("name")) || blank(r.get("surname")))) return m("suc", 0, "error", 1, "message", "Hasta adı ve soyadı zorunludur.");
        p.name = field(r, "name", p.name, true);
        p.surname = field(r, "surname", p.surname, true);
        p.email = field(r, "email", p.email, false);
        p.gsm = field(r, "gsm", p.gsm, false);
        p.tcNo = field(r, "tcNo", p.tcNo, false);
        p.gender = field(r, "gender", p.gender, true);
        if (update) {
            if (r.has("profilePhoto")) {
                byte[] img = decode(r.get("profilePhoto"));
                p.photo = img.length == 0 ? "" : d.storeImage(img);
            }
            return m("profilePhoto", Data.imagePath(p.photo), "id", p.id, "name", p.name, "surname", p.surname, "gsm", p.gsm, "email", p.email,
                    "nationality", p.nationality, "tcNo", p.tcNo, "sehir", p.sehir, "suc", "1");
        }
        p.id = d.newId();
        d.patients.add(d.stamped(p));
        return m("suc", 1, "error", 0, "message", "Hasta kaydedildi.",
                "patient", m("id", p.id, "name", p.name, "surname", p.surname, "email", p.email, "gsm", p.gsm));
    }

    /** The sent value, trimmed; the old one when it was not sent, or sent empty for a field that may not be emptied. */
    private static String field(Req r, String name, String old, boolean required) {
        String v = r.get(name);
        return v == null || (required && v.trim().isEmpty()) ? old : v.trim();
    }

    private Object deletePatient(Req r, User u) {
        Patient p = d.patient(r.get("id", ""));
        if (p == null) return failure(404, "Hasta bulunamadı.");
        d.patients.remove(p);
        d.appointments.removeIf(a -> a.pId.equals(p.id));
        return m("data", List.of(row(p)), "errorCode", 0, "message", p.name + " " + p.surname + " isimli hasta silindi.", "recordId", p.id);
    }

    private static byte[] decode(String base64) {
        try {
            return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** One stored image, with the field names of both PatientPhotosData and AddPatientPhotoData. */
    private Map<String, Object> file(String id, String image, String note, long at) {
        String url = Data.imagePath(image);
        return m("id", id, "name", "foto-" + id + ".png", "note", note, "url", url, "thumbnail_url", url, "thumbnailUrl", url,
                "path", url, "size", d.images.get(image).length, "date", at);
    }

    private Map<String, Object> photo(Photo ph) { return file(ph.id, ph.image, ph.note, ph.at); }

    /** uploadImg: type profilePicture sets the patient's photo; otherwise a gallery photo is added, or, with an id, that photo is replaced and re-noted. */
    private Object uploadImage(Req r, User u) {
        Patient p = d.patient(r.get("pId", ""));
        byte[] img = decode(r.get("img"));
        if (p == null) return m("file", null);
        String note = r.get("note", "");
        if ("profilePicture".equals(r.get("type"))) {
            if (img.length == 0) return m("file", null);
            p.photo = d.storeImage(img);
            return m("file", file(p.photo, p.photo, "", Data.now()));
        }
        Photo ph = p.photos.stream().filter(x -> x.id.equals(r.get("id"))).findFirst().orElse(null);
        if (ph == null) {
            if (img.length == 0) return m("file", null);
            ph = d.stamped(new Photo());
            ph.id = d.newId();
            p.photos.add(ph);
        }
        ph.note = note;
        if (img.length > 0) ph.image = d.storeImage(img);
        return m("file", photo(ph));
    }

    private Object patientImages(Req r, User u) {
        Patient p = d.patient(r.get("pId", ""));
        return m("files", p == null ? List.of() : p.photos.stream().map(this::photo).collect(Collectors.toList()));
    }

    private Object treatments(Req r, User u) {
        Patient p = d.patient(r.get("id", ""));
        if (p == null) return failure(404, "Hasta bulunamadı.");
        return m("errorCode", 0, "message", "", "data", p.treatments.stream().map(t -> m("teeth", t.teeth,
                "types", t.types.stream().map(n -> m("name", n)).collect(Collectors.toList()), "type", t.type,
                "creation_time", String.valueOf(t.at), "note", t.note)).collect(Collectors.toList()));
    }

    /** Per currency: treatment = done treatments, payment = payments, total = what is still owed. */
    private Object prices(Req r, User u) {
        Patient p = d.patient(r.get("id", ""));
        if (p == null) return failure(404, "Hasta bulunamadı.");
        Map<String, Object> data = new LinkedHashMap<>();
        for (String c : CURRENCIES) {
            double treatment = p.treatments.stream().filter(t -> t.type.equals("Tedavi") && t.currency.equals(c)).mapToDouble(t -> t.price).sum();
            double payment = p.payments.stream().filter(x -> x.currency.equals(c)).mapToDouble(x -> x.amount).sum();
            data.put("total" + c, treatment - payment);
            data.put("treatment" + c, treatment);
            data.put("payment" + c, payment);
        }
        return envelope(data, "");
    }

    private Object patientAppointments(Req r, User u) {
        String pId = r.get("pId", "");
        return m("aaData", d.appointments.stream().filter(a -> a.pId.equals(pId)).sorted(Comparator.comparingLong((Appointment a) -> a.at))
                .map(a -> m("note", a.note, "drName", doctorName(a.drId), "drId", a.drId,
                        "appTime", List.of(m("startTime", String.valueOf(a.at), "endTime", String.valueOf(a.end())))))
                .collect(Collectors.toList()));
    }

    // ---- doctors and appointments ----

    private Stream<User> doctors() { return d.users.stream().filter(x -> x.doctor && x.active); }

    private String doctorName(String id) {
        User dr = d.user(id);
        return dr == null ? "" : dr.fullName();
    }

    private Object doctors(Req r, User u) {
        return m("message", "", "success", true, "data", doctors().map(x -> m("maxAppointmentDays", x.maxAppointmentDays, "gsm", x.gsm,
                "username", x.username, "name", x.name, "surname", x.surname, "id", x.id)).collect(Collectors.toList()));
    }

    private Object appointmentTypes(Req r, User u) {
        return m("success", true, "data", d.appointmentTypes.stream().filter(a -> "1".equals(a.isActive))
                .map(a -> m("isActive", a.isActive, "id", a.id, "value", a.value, "name", a.name)).collect(Collectors.toList()));
    }

    /** The logged-in doctor's hours; for a user who is not a doctor, the span of all doctors' hours. */
    private Object workingHours(Req r, User u) {
        List<User> drs = u.doctor ? List.of(u) : doctors().collect(Collectors.toList());
        String start = drs.stream().map(x -> x.workStart).min(String::compareTo).orElse("09:00");
        String end = drs.stream().map(x -> x.workEnd).max(String::compareTo).orElse("18:00");
        return envelope(m("startTime", start, "endTime", end), "");
    }

    /** Appointments overlapping [start, end) in seconds; filterDoctor "true" with a doctor id keeps only that doctor's. */
    private Object appointments(Req r, User u) {
        long from = number(r.get("start"), 0), to = number(r.get("end"), Long.MAX_VALUE);
        String dr = r.get("selectedDoctor", "");
        boolean filter = "true".equals(r.get("filterDoctor")) && !dr.isEmpty() && !dr.equals("0");
        List<Object> list = d.appointments.stream().filter(a -> a.at < to && a.end() > from && (!filter || a.drId.equals(dr)))
                .sorted(Comparator.comparingLong((Appointment a) -> a.at)).map(this::calendarEntry).collect(Collectors.toList());
        return m("message", "", "error", "", "suc", 1, "result", list);
    }

    private Map<String, Object> calendarEntry(Appointment a) {
        Patient p = d.patient(a.pId);
        User dr = d.user(a.drId);
        String name = p == null ? "" : p.name, surname = p == null ? "" : p.surname;
        return m("className", "appointment", "appId", a.id, "drId", a.drId, "id", a.pId, "appType", a.type, "name", name,
                "resourceId", a.drId, "surname", surname, "title", name + " " + surname, "status", "1", "gsm", p == null ? "" : p.gsm,
                "drColor", dr == null ? "#9E9E9E" : dr.colour, "note", a.note, "drName", dr == null ? "" : dr.fullName(),
                "start", a.at, "end", a.end(), "profilePhoto", p == null ? "" : Data.imagePath(p.photo), "pId", a.pId, "isShowUp", "0");
    }

    private Object createAppointment(Req r, User u) {
        User dr = d.user(r.get("drId", ""));
        Patient p = d.patient(r.get("pId", ""));
        String type = r.get("appType", "");
        boolean typeKnown = d.appointmentTypes.stream().anyMatch(t -> "1".equals(t.isActive) && (type.equals(t.value) || type.equals(t.name) || type.equals(t.id)));
        long start = number(r.get("start"), 0), end = number(r.get("end"), 0);
        String problem = dr == null || !dr.doctor ? "Doktor bulunamadı." : p == null ? "Hasta bulunamadı." : !typeKnown ? "Randevu türü geçersiz."
                : start <= 0 || end <= start ? "Randevu saatleri geçersiz." : null;
        if (problem != null) return m("suc", 0, "error", 1, "message", problem);
        Appointment a = new Appointment();
        a.id = d.newId();
        a.pId = p.id;
        a.drId = dr.id;
        a.type = type;
        a.note = r.get("note", "");
        a.at = start;
        a.minutes = (int) ((end - start) / 60);
        d.appointments.add(a);
        return m("end", String.valueOf(a.end()), "start", String.valueOf(a.at), "pId", a.pId, "drId", a.drId, "note", a.note,
                "appType", a.type, "message", "Randevu oluşturuldu.", "suc", 1, "error", 0);
    }

    private Object cancelAppointment(Req r, User u) {
        String id = r.get("id", "");
        if (!d.appointments.removeIf(a -> a.id.equals(id))) return failure(404, "Randevu bulunamadı.");
        return m("data", List.of(), "errorCode", 0, "message", "Randevu iptal edildi.", "recordId", id);
    }

    // ---- messages, account, support ----

    private Object deviceToken(Req r, User u) {
        if (blank(r.get("device_token"))) return m("success", false, "message", "Cihaz anahtarı boş.");
        u.deviceToken = r.get("device_token");
        u.deviceOs = r.get("device_os", "");
        return m("success", true, "message", "Cihaz bilgileri kaydedildi.");
    }

    private Object sendSms(Req r, User u) {
        String content = r.get("content", "").trim();
        List<Data.Sms> out = new ArrayList<>();
        for (int i = 0; r.has("to[" + i + "][gsm]"); i++) {
            Data.Sms s = d.stamped(new Data.Sms());
            s.userId = u.id;
            s.patientId = r.get("to[" + i + "][id]", "");
            s.gsm = r.get("to[" + i + "][gsm]");
            s.content = content;
            if (Data.phone10(s.gsm).length() != 10) return m("err", true, "message", "Geçersiz GSM numarası: " + s.gsm);
            out.add(s);
        }
        if (content.isEmpty() || out.isEmpty()) return m("err", true, "message", "Mesaj ve alıcı gereklidir.");
        d.smsSent.addAll(out);
        return m("err", false, "message", out.size() + " kişiye SMS gönderildi.");
    }

    private Object referral(Req r, User u) {
        String name = r.get("name", "").trim(), gsm = Data.phone10(r.get("gsm"));
        if (name.isEmpty() || gsm.length() != 10) return m("suc", 0, "error", 1, "message", "Ad soyad ve geçerli bir GSM numarası gereklidir.");
        Data.Referral x = d.stamped(new Data.Referral());
        x.name = name;
        x.gsm = gsm;
        d.referrals.add(x);
        return m("suc", 1, "error", 0, "message", name + " davet edildi.");
    }

    private static long opened(Ticket t) { return t.messages.isEmpty() ? 0 : t.messages.get(0).at; }

    /** Oldest first (the app reverses the list); status follows the thread: closed, answered (last word from support) or waiting. */
    private Object tickets(Req r, User u) {
        return m("message", "", "success", true, "data", d.tickets.stream().sorted(Comparator.comparingLong(Api::opened)).map(t -> {
            boolean answered = !t.messages.isEmpty() && !t.messages.get(t.messages.size() - 1).fromUser;
            String status = t.closed ? "Kapandı" : answered ? "Yanıtlandı" : "Yanıt bekleniyor";
            String colour = t.closed ? "#757575" : answered ? "#43A047" : "#FB8C00";
            return m("date", String.valueOf(opened(t)), "id", t.id, "title", t.title, "status", status, "statusText", status, "colorHex", colour);
        }).collect(Collectors.toList()));
    }

    private Object ticketMessages(Req r, User u) {
        Ticket t = d.ticket(r.get("parentId", ""));
        if (t == null) return m("message", "Destek talebi bulunamadı.", "success", false, "data", List.of());
        return m("message", "", "success", true, "data", t.messages.stream()
                .map(x -> m("message", x.text, "date", String.valueOf(x.at), "isFromUser", x.fromUser)).collect(Collectors.toList()));
    }

    private static Message userMessage(Data d, String text) {
        Message x = d.stamped(new Message());
        x.fromUser = true;
        x.text = text.trim();
        return x;
    }

    private Object replyTicket(Req r, User u) {
        Ticket t = d.ticket(r.get("parentId", ""));
        if (t == null || blank(r.get("text"))) return m("success", false, "message", "Mesaj gönderilemedi.");
        t.messages.add(userMessage(d, r.get("text")));
        t.closed = false;
        return m("success", true, "message", "Mesajınız iletildi.");
    }

    private Object newTicket(Req r, User u) {
        if (blank(r.get("text")) || blank(r.get("msg"))) return m("success", false, "message", "Başlık ve mesaj gereklidir.");
        Ticket t = new Ticket();
        t.id = d.newId();
        t.title = r.get("text").trim();
        t.messages.add(userMessage(d, r.get("msg")));
        d.tickets.add(t);
        return m("success", true, "message", "Destek talebiniz oluşturuldu.");
    }

    /** updateUser: the preference fields sent are stored; with none sent it only reads them. */
    private Object profile(Req r, User u) {
        PREFS.stream().filter(r::has).forEach(f -> u.prefs.put(f, "1".equals(r.get(f)) ? "1" : "0"));
        Map<String, Object> data = new LinkedHashMap<>();
        PREFS.forEach(f -> data.put(f, u.prefs.getOrDefault(f, "0")));
        return m("data", data, "errorCode", 0, "message", PREFS.stream().anyMatch(r::has) ? "Tercihleriniz kaydedildi." : "");
    }

    private Object accountInfo(Req r, User u) {
        Data.Clinic c = d.clinic;
        return envelope(m("clinic", m("email", c.email, "town", c.town, "city", c.city, "id", c.id, "gsm", c.gsm, "phone", c.phone, "name", c.name,
                        "adress", c.adress, "fax", c.fax, "tax", c.tax, "taxNumber", c.taxNumber, "logo", Data.imagePath(c.logo), "_errors", List.of()),
                "account", m("partnerId", c.partnerId, "username", u.username, "phone", u.gsm, "authPerson", c.authPerson, "id", u.id,
                        "startDate", c.membershipStart, "endDate", c.membershipEnd)), "");
    }

    private Object changePassword(Req r, User u) {
        String pass = r.get("password", "");
        if (pass.length() < 6) return m("errorCode", 1, "message", "Şifre en az 6 karakter olmalıdır.");
        u.password = pass;
        u.tempPassword = false;
        return m("errorCode", 0, "message", "Şifreniz güncellendi.");
    }
}
