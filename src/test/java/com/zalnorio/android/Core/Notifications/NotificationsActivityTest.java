/*
 * Checks that the notification screen lists the four news items from the server with the newest
 * title first and the oldest last.
 */
package com.zalnorio.android.Core.Notifications;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.R;
import com.zalnorio.android.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationsActivityTest extends ScreenTestBase {

    @Test
    public void showsTheServersNewsFeedTitlesNewestFirst() {
        RecyclerView list = Robolectric.buildActivity(NotificationsActivity.class).setup().get().findViewById(R.id.notificationList);
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Yeni sürüm: hasta fotoğraflarına not ekleyebilirsiniz", text(row(list, 0), R.id.notificationTitle));
        assertEquals("Arkadaşını davet et, 2 ay ücretsiz kullan", text(row(list, 3), R.id.notificationTitle));
    }
}
