/*
 * Shows the messages of one support request and lets the user reply. The request id comes from the
 * "requestId" intent extra, and getMessageList fetches that request's messages, rebuilds the list
 * adapter and scrolls to the last one. sendMessage posts the reply text with the same id and, on
 * success, reloads the list and clears the input. Pull-to-refresh also calls getMessageList, whose
 * callbacks stop the refresh indicator.
 */
package com.zalnorio.android.Core.Account.SupportRequest;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnorio.android.Adapters.SupportRequestDetailAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.Account.SupportRequestMessageRoot;
import com.zalnorio.android.Models.Response.BaseResponse2;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportRequestDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView supportRequestDetailRecV;
    private EditText messageLabel;
    /**
     * Stays empty when the activity starts without extras; then no list loads on creation, yet
     * sends and refreshes still use the empty id.
     */
    private String requestId = "";
    private SwipeRefreshLayout refreshSupportRequestDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAppTheme();
        setContentView(R.layout.activity_support_request_detail);

        refreshSupportRequestDetail = findViewById(R.id.refreshSupportRequestDetail);
        refreshSupportRequestDetail.setOnRefreshListener(this);

        if(getIntent().getExtras() != null){
            requestId = getIntent().getStringExtra("requestId");
            // The call is asynchronous, so the RecyclerView looked up a few lines below is bound
            // before the callback uses it.
            getMessageList();
        }

        supportRequestDetailRecV = findViewById(R.id.supportRequestDetailRecV);
        messageLabel = findViewById(R.id.messageLabel);

        MaterialButton btnSendMessage = findViewById(R.id.btnSendMessage);
        btnSendMessage.setOnClickListener(view -> sendMessage());

        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // content changes do not force a relayout of the list view itself.
        supportRequestDetailRecV.setHasFixedSize(true);
    }
    private void sendMessage(){
        prepareRetroFit()
                .replySupportTicket(
                        getDefaultParams(), messageLabel.getText().toString(),
                        requestId,
                        "Müşteri"
                ).enqueue(new Callback<BaseResponse2>() {
            @Override
            public void onResponse(Call<BaseResponse2> call, Response<BaseResponse2> response) {
                BaseResponse2 result = response.body();
                // The input is cleared only on success, so a failed send keeps the typed text for
                // another try.
                if(result != null && result.success){
                    getMessageList();
                    messageLabel.setText("");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse2> call, Throwable t) {
                Log.d("OnFailure","error catched at sendMessage: ",t);
            }
        });

    }
    private void getMessageList(){
        prepareRetroFit().getSupportMessage(
                getDefaultParams(),
                requestId
        ).enqueue(new Callback<SupportRequestMessageRoot>() {
            @Override
            public void onResponse(Call<SupportRequestMessageRoot> call, Response<SupportRequestMessageRoot> response) {
                SupportRequestMessageRoot request = response.body();

                if(request != null && request.success){
                    // Each load replaces the adapter and layout manager, so the list shows exactly
                    // the latest response.
                    SupportRequestDetailAdapter adapter = new SupportRequestDetailAdapter(SupportRequestDetailActivity.this, request);
                    supportRequestDetailRecV.setLayoutManager(new LinearLayoutManager(SupportRequestDetailActivity.this, RecyclerView.VERTICAL, false));
                    supportRequestDetailRecV.setAdapter(adapter);
                    // size()-1 is the last message's index; for five messages it scrolls to
                    // position 4, and for an empty list it passes -1.
                    supportRequestDetailRecV.scrollToPosition(request.data.size()-1);
                }
                // The spinner is stopped on every answer, a failed one included.
                refreshSupportRequestDetail.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<SupportRequestMessageRoot> call, Throwable t) {
                Log.d("OnFailure","getMessageList: ",t);
                refreshSupportRequestDetail.setRefreshing(false);
                // Only a failed call shows a toast; an answer with success set to false just stops
                // the indicator.
                Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Sets the indicator on explicitly, and the response or failure callback of getMessageList
        // turns it off.
        refreshSupportRequestDetail.setRefreshing(true);
        getMessageList();
    }
}
