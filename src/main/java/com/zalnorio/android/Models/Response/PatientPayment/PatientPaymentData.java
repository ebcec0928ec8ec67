/*
 * Holds total, treatment and payment amounts for each of the four currency suffixes TRY, USD, EUR
 * and GBP, as doubles that cannot change once set. The copy constructor takes all twelve values
 * from another instance, so the new object keeps a snapshot that later changes elsewhere cannot
 * reach.
 */
package com.zalnorio.android.Models.Response.PatientPayment;

public class PatientPaymentData {
    public final double totalTRY;

    public final double treatmentTRY;

    public final double paymentTRY;

    public final double totalUSD;

    public final double treatmentUSD;

    public final double paymentUSD;

    public final double totalEUR;

    public final double treatmentEUR;

    public final double paymentEUR;

    public final double totalGBP;

    public final double treatmentGBP;

    public final double paymentGBP;

    /**
     * Reads the source's fields directly, so passing null throws a NullPointerException before any
     * value is set.
     */
    public PatientPaymentData(PatientPaymentData data) {

        totalTRY = data.totalTRY;
        treatmentTRY = data.treatmentTRY;
        paymentTRY = data.paymentTRY;

        totalUSD = data.totalUSD;
        treatmentUSD = data.treatmentUSD;
        paymentUSD = data.paymentUSD;

        totalEUR = data.totalEUR;
        treatmentEUR = data.treatmentEUR;
        paymentEUR = data.paymentEUR;

        totalGBP = data.totalGBP;
        treatmentGBP = data.treatmentGBP;
        paymentGBP = data.paymentGBP;

    }
}
