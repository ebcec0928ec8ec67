// Replacement clinic server (a stand-in for the clinic's real server, which can't be had here): the pages the app shows in WebViews, and images.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.Data.Contract;
import clinicserver.Data.Dated;
import clinicserver.Data.Treatment;
import clinicserver.Data.User;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.stream.Stream;

/** Small HTML pages computed from the data, and the stored image bytes. */
final class Pages {
    private final Data d;

    Pages(Data d) { this.d = d; }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(String title, String body) {
        return Reply.html(200, "<!DOCTYPE html><html lang=\"tr\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head><body>"
                + "<h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String table(Map<String, String> rows) {
        StringBuilder s = new StringBuilder("<table>");
        rows.forEach((k, v) -> s.append("<tr><th>").append(esc(k)).append("</th><td>").append(esc(v)).append("</td></tr>"));
        return s.append("</table>").toString();
    }

    Reply index() {
        return page(d.clinic.name, "<p>Klinik yönetim servisi.</p>");
    }

    Reply contract(String id) {
        Contract c = d.contracts.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        return c == null ? Reply.html(404, "<p>Sözleşme bulunamadı.</p>") : page(c.name, "<p>" + esc(c.text) + "</p>");
    }

    Reply image(String id) {
        byte[] img = d.images.get(id);
        if (img == null) return Reply.html(404, "<p>Resim bulunamadı.</p>");
        boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        boolean jpeg = img.length > 1 && (img[0] & 0xff) == 0xFF && (img[1] & 0xff) == 0xD8;
        return new Reply(200, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", img);
    }

    private boolean thisMonth(Dated x) {
        return YearMonth.from(Instant.ofEpochSecond(x.at).atZone(d.zone())).equals(YearMonth.now(d.zone()));
    }

    private String count(Stream<? extends Dated> items) { return String.valueOf(items.filter(this::thisMonth).count()); }

    /** Sum per currency of the amounts dated this month, e.g. "1500 TRY, 90 EUR" ("-" when none). */
    private <T extends Dated> String sums(Stream<T> items, Function<T, String> currency, ToDoubleFunction<T> amount) {
        Map<String, Double> byCurrency = new TreeMap<>();
        items.filter(this::thisMonth).forEach(x -> byCurrency.merge(currency.apply(x), amount.applyAsDouble(x), Double::sum));
        StringBuilder s = new StringBuilder();
        byCurrency.forEach((c, v) -> s.append(s.length() == 0 ? "" : ", ").append(String.format("%.0f %s", v, c)));
        return s.length() == 0 ? "-" : s.toString();
    }

    private Stream<Treatment> done() {
        return d.patients.stream().flatMap(p -> p.treatments.stream()).filter(t -> "Tedavi".equals(t.type));
    }

    /** This month's figures of the clinic, as MonthlyReport shows them. */
    Reply monthlyStatus(User u) {
        Map<String, String> rows = new LinkedHashMap<>();
        rows.put("Klinik", d.clinic.name);
        rows.put("Toplam hasta", String.valueOf(d.patients.size()));
        rows.put("Bu ay eklenen hasta", count(d.patients.stream()));
        rows.put("Bu ayki randevu", count(d.appointments.stream()));
        d.users.stream().filter(x -> x.doctor).forEach(dr -> rows.put("Randevu: " + dr.fullName(),
                count(d.appointments.stream().filter(a -> a.drId.equals(dr.id)))));
        rows.put("Yapılan tedavi", count(done()));
        rows.put("Tedavi tutarı", sums(done(), t -> t.currency, t -> t.price));
        rows.put("Tahsilat", sums(d.patients.stream().flatMap(p -> p.payments.stream()), x -> x.currency, x -> x.amount));
        String month = LocalDate.now(d.zone()).format(DateTimeFormatter.ofPattern("MMMM yyyy", Api.TR));
        return page("Aylık Durum - " + month, "<p>Hazırlayan: " + esc(u.fullName()) + "</p>" + table(rows));
    }

    /** The referral campaign's terms, whether it still runs, and how many invitations this clinic sent. */
    Reply referralCampaign(User u) {
        Data.Campaign c = d.campaign;
        boolean running = !LocalDate.now(d.zone()).isAfter(LocalDate.parse(c.endDate));
        Map<String, String> rows = new LinkedHashMap<>();
        rows.put("Son gün", LocalDate.parse(c.endDate).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Api.TR)));
        rows.put("Durum", running ? "Devam ediyor" : "Sona erdi");
        rows.put("Gönderdiğiniz davet", String.valueOf(d.referrals.size()));
        return page(c.title, "<p>" + esc(c.text) + "</p>" + table(rows));
    }
}
