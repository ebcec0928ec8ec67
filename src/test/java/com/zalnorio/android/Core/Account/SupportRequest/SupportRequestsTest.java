/*
 * Exercises the support request screens: the ticket list with its coloured status lines, creating
 * a ticket, a ticket's message thread with replies, and how rows and clicks behave after a rebind
 * or a refused refresh. ticket finds a row by its title and openThread opens a detail screen once
 * its list is ready; most tests build on these two.
 */
package com.zalnorio.android.Core.Account.SupportRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.R;
import com.zalnorio.android.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportRequestsTest extends ScreenTestBase {

    /** The row of the ticket with this title in the list of a started SupportRequestsActivity. */
    private static View ticket(SupportRequestsActivity list, String title) {
        RecyclerView rows = list.findViewById(R.id.recVSupportRequests);
        // Rows can only be read once an adapter is attached, so that is awaited first.
        await(() -> rows.getAdapter() != null);
        // Rows are compared by title text and the first match is returned; the AssertionError
        // names the missing title.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (text(row(rows, i), R.id.simpleItemTitle).equals(title)) return row(rows, i);
        }
        throw new AssertionError("no ticket " + title);
    }

    private static void assertStatus(View row, String status, String colour) {
        TextView description = row.findViewById(R.id.simpleItemDescription);
        assertEquals(status, description.getText().toString());
        // Colour is compared as the packed int Color.parseColor gives, e.g. for "#FB8C00" on
        // tickets awaiting a reply.
        assertEquals(Color.parseColor(colour), description.getCurrentTextColor());
    }

    @Test
    public void listShowsStatusInItsColourAndOpensTheTappedTicket() throws Exception {
        signIn();
        SupportRequestsActivity list = Robolectric.buildActivity(SupportRequestsActivity.class).setup().get();
        assertStatus(ticket(list, "Yeni kullanıcı ekleme"), "Kapandı", "#757575");
        View invoice = ticket(list, "Fatura talebi");
        assertStatus(invoice, "Yanıt bekleniyor", "#FB8C00");

        invoice.findViewById(R.id.simpleItemTitle).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SupportRequestDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row passes its ticket id as a string extra; "Fatura talebi" is ticket 502 on
        // the replacement server.
        assertEquals("502", detail.getStringExtra("requestId"));
    }

    @Test
    public void newRequestIsCreatedOnlyWithTitleAndMessageThenTheListShowsIt() throws Exception {
        signIn();
        NewSupportRequestActivity form = Robolectric.buildActivity(NewSupportRequestActivity.class).setup().get();
        // Submitting with both fields empty must not leave the form: once the server has settled,
        // no activity has been started.
        form.findViewById(R.id.btnCreateNewSupportRequestNSRA).performClick();
        awaitServer();
        assertNull(shadowOf(form).getNextStartedActivity());

        // nanoTime makes the title unique, so a ticket created by an earlier run against the same
        // server cannot match.
        String title = "Yazıcı çıktısı " + System.nanoTime();
        ((EditText) form.findViewById(R.id.edtRequestTitle)).setText(title);
        ((EditText) form.findViewById(R.id.edtRequestMessage)).setText("Raporlar yazdırılamıyor.");
        form.findViewById(R.id.btnCreateNewSupportRequestNSRA).performClick();
        // On success the form starts the list; building it from that intent shows the new ticket
        // awaiting a reply.
        Intent opened = awaitStarted(SupportRequestsActivity.class);

        SupportRequestsActivity list = Robolectric.buildActivity(SupportRequestsActivity.class, opened).setup().get();
        assertStatus(ticket(list, title), "Yanıt bekleniyor", "#FB8C00");
    }

    /** Signs in and opens the request's detail screen once its thread is listed. */
    private SupportRequestDetailActivity openThread(String requestId) throws Exception {
        signIn();
        SupportRequestDetailActivity detail = Robolectric.buildActivity(SupportRequestDetailActivity.class,
                new Intent().putExtra("requestId", requestId)).setup().get();
        await(() -> ((RecyclerView) detail.findViewById(R.id.supportRequestDetailRecV)).getAdapter() != null);
        return detail;
    }

    @Test
    public void detailShowsTheThreadSendsAReplyAndReloads() throws Exception {
        SupportRequestDetailActivity detail = openThread("502");
        RecyclerView thread = detail.findViewById(R.id.supportRequestDetailRecV);
        // The count before sending lets the test await exactly one new message and find it at
        // index before.
        int before = thread.getAdapter().getItemCount();
        assertEquals("Son üyelik ödememizin faturasını e-posta ile alabilir miyiz?", text(row(thread, 0), R.id.supportMessageTv));
        // The sender line is expected to begin with the user name and a space.
        assertTrue(text(row(thread, 0), R.id.supportMessageSenderTv).startsWith("ayse "));

        EditText reply = detail.findViewById(R.id.messageLabel);
        reply.setText("Faturayı bekliyoruz, teşekkürler.");
        detail.findViewById(R.id.btnSendMessage).performClick();
        await(() -> thread.getAdapter().getItemCount() == before + 1);
        assertEquals("Faturayı bekliyoruz, teşekkürler.", text(row(thread, before), R.id.supportMessageTv));
        assertEquals("", reply.getText().toString());
    }

    @Test
    public void supportReplyBoundIntoAUserMessageRowHasItsSenderLineOnTheLeft() throws Exception {
        // One new row is bound to position 0 and then 1, as a recycled row is; the assertions
        // expect the support reply at position 1 to put its sender line on the left rather than
        // keep the placement from the first message.
        View reply = bound(openThread("501").findViewById(R.id.supportRequestDetailRecV), 0, 1);
        assertEquals("SMS paketiniz yenilendi, gönderimler yeniden başladı.", text(reply, R.id.supportMessageTv));
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) reply.findViewById(R.id.supportMessageSenderTv).getLayoutParams()).gravity);
    }

    @Test
    public void aRefusedRefreshKeepsTheShownTicketsOpening() throws Exception {
        signIn();
        SupportRequestsActivity list = Robolectric.buildActivity(SupportRequestsActivity.class).setup().get();
        View invoice = ticket(list, "Fatura talebi");
        // From here on the list request with exactly this query gets HTTP 500 with an empty body;
        // other requests still reach the server.
        answer("s=api&t=getSupport", 500, "");
        list.onRefresh();
        awaitServer();
        // The row bound before the refused refresh must still open ticket 502 when tapped.
        invoice.findViewById(R.id.simpleItemTitle).performClick();
        assertEquals("502", shadowOf(list).getNextStartedActivity().getStringExtra("requestId"));
    }
}
