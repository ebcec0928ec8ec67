/*
 * Shows payment rows with a total, a treatment cost and a payment amount, all in one currency
 * chosen when the adapter is built. Each bind picks the matching set of three per-currency fields
 * from the row's data item and formats them with the currency code. Every row's button fires one
 * shared callback that carries no position, so the callback cannot tell rows apart. Because the
 * currency field is final, an instance always shows the same currency.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Models.Response.PatientPayment.PatientPaymentData;
import com.zalnorio.android.R;

import java.util.ArrayList;

public class PatientPaymentInfoAdapter extends RecyclerView.Adapter<PatientPaymentInfoAdapter.ViewHolder> {

    final ArrayList<PatientPaymentData> patientPaymentData;
    final Context context;
    private final CurrencyChange currencyChange;
    /**
     * Must be exactly "USD", "GBP", "EUR" or "TRY" to fill the labels, as the switch compares it
     * case-sensitively; a null value throws when bind switches on it.
     */
    private final String currency;

    public PatientPaymentInfoAdapter(ArrayList<PatientPaymentData> patientPaymentData, Context context, String currency, CurrencyChange currencyChange) {
        this.patientPaymentData = patientPaymentData;
        this.context = context;
        this.currency = currency;
        this.currencyChange = currencyChange;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_info_item, parent, false);
        return new ViewHolder(view, currencyChange);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Any other code matches no case, so the labels keep whatever text they already held, from
        // the layout or from a recycled row.
        switch (currency){
            case "USD":
                setLabels(holder.totalLabel, patientPaymentData.get(position).totalUSD);
                setLabels(holder.treatmentLabel, patientPaymentData.get(position).treatmentUSD);
                setLabels(holder.paymentLabel, patientPaymentData.get(position).paymentUSD);
                break;
            case "GBP":
                setLabels(holder.totalLabel, patientPaymentData.get(position).totalGBP);
                setLabels(holder.treatmentLabel, patientPaymentData.get(position).treatmentGBP);
                setLabels(holder.paymentLabel, patientPaymentData.get(position).paymentGBP);
                break;
            case "EUR":
                setLabels(holder.totalLabel, patientPaymentData.get(position).totalEUR);
                setLabels(holder.treatmentLabel, patientPaymentData.get(position).treatmentEUR);
                setLabels(holder.paymentLabel, patientPaymentData.get(position).paymentEUR);
                break;

            case "TRY":
                setLabels(holder.totalLabel, patientPaymentData.get(position).totalTRY);
                setLabels(holder.treatmentLabel, patientPaymentData.get(position).treatmentTRY);
                setLabels(holder.paymentLabel, patientPaymentData.get(position).paymentTRY);
                break;
        }
    }

    private void setLabels(TextView label, Double priceValue){
        // Two decimal places in the device's default locale, then a space and the code: 1234.5
        // with "EUR" gives "1234.50 EUR" where the locale uses a dot and "1234,50 EUR" where it
        // uses a comma.
        label.setText(String.format("%.2f", priceValue) + " " + currency);
    }

    @Override
    public int getItemCount() {
        return patientPaymentData.size();
    }

    public interface CurrencyChange{
        void currencyChange();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView btnChangeCurrency;
        final TextView totalLabel;
        final TextView treatmentLabel;
        final TextView paymentLabel;
        final CurrencyChange currencyChange;

        public ViewHolder(@NonNull View itemView, CurrencyChange currencyChange) {
            super(itemView);

            btnChangeCurrency = itemView.findViewById(R.id.btnChangeCurrency);
            totalLabel = itemView.findViewById(R.id.totalPay);
            treatmentLabel = itemView.findViewById(R.id.treathmentCost);
            paymentLabel = itemView.findViewById(R.id.payment);
            this.currencyChange = currencyChange;

            // Only the currency button listens, so taps elsewhere in the row do nothing.
            btnChangeCurrency.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            currencyChange.currencyChange();
        }
    }
}
