/*
 * Checks that the promoter's invite record screen shows one row for each invite record the backend
 * holds for that user. The list's adapter is a ConcatAdapter, and only its InviteRecordAdapter
 * part is counted, so other parts such as a refresh row don't change the count.
 */
package com.renvovik.hui313;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.view.adapter.InviteRecordAdapter;
import com.renvovik.hui313.view.mine.InviteRecordListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InviteRecordListTest extends AppTest {

    @Test
    public void listShowsTheInviteRecordsTheBackendSent() {
        loginAs(PROMOTER);
        int sent = BackendServer.user(PROMOTER).getAsJsonArray("inviteRecords").size();
        InviteRecordListActivity activity = Robolectric.buildActivity(InviteRecordListActivity.class).setup().get();
        XRecyclerViewGif list = activity.findViewById(R.id.recyclerview);
        // The adapter is set only once the list's data has arrived, so the test polls for it
        // before counting.
        waitFor(() -> list.getAdapter() != null);
        int shown = 0;
        for (RecyclerView.Adapter<?> part : ((ConcatAdapter) list.getAdapter()).getAdapters()) {
            if (part instanceof InviteRecordAdapter) {
                shown = part.getItemCount();
            }
        }
        assertEquals(sent, shown);
    }
}
