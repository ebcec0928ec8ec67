/*
 * Shows each contract in a ContractsRoot as a row with a title and a check item, and forwards taps
 * on either one to a listener supplied by the caller. onBindViewHolder writes the contract's name
 * into the title and stores its id as the tag of both views. The ViewHolder's onClick reads that
 * tag back and passes it to the matching listener. The adapter keeps no checked state of its own.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Models.Response.SignUp.ContractsRoot;
import com.zalnorio.android.R;

public class ContractsAdapter extends RecyclerView.Adapter<ContractsAdapter.ViewHolder> {

    final private ContractCheckBoxClick contractCheckBoxClick;
    final private ContractTitleClick contractTitleClick;
    final private ContractsRoot contracts;

    public ContractsAdapter(ContractCheckBoxClick contractCheckBoxClick,
                            ContractTitleClick contractTitleClick, ContractsRoot contracts) {
        this.contractTitleClick = contractTitleClick;
        this.contracts = contracts;
        this.contractCheckBoxClick = contractCheckBoxClick;
    }

    /**
     * One holder per inflated row; it registers itself as the click listener on both views once,
     * so a rebind only has to change the text and the tags.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView contractTv;
        final CheckedTextView contractsCtv;
        final ContractTitleClick contractTitleClick;
        final ContractCheckBoxClick contractCheckBoxClick;

        public ViewHolder(View itemView, ContractTitleClick contractTitleClick,
                          ContractCheckBoxClick contractCheckBoxClick) {
            super(itemView);
            this.contractTitleClick = contractTitleClick;
            this.contractCheckBoxClick = contractCheckBoxClick;
            contractTv = itemView.findViewById(R.id.contractTv);
            contractsCtv = itemView.findViewById(R.id.contractsCtv);
            contractTv.setOnClickListener(this);
            contractsCtv.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()){
                // String.valueOf turns a missing tag into the text "null" instead of throwing.
                case R.id.contractTv: contractTitleClick.contractItemClick(String.valueOf(contractTv.getTag()));
                break;
                // The CheckedTextView itself is handed over so the receiver can read or set its
                // checked state; nothing in this adapter toggles it.
                case R.id.contractsCtv: contractCheckBoxClick.contractCheckBoxClick(String.valueOf(contractsCtv.getTag()),contractsCtv);
                break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.contract_list_item,parent,false);
        return new ViewHolder(view,contractTitleClick,contractCheckBoxClick);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.contractTv.setText(contracts.data.get(position).name);
        // Both views carry the same id, so either click path reports the same contract.
        holder.contractsCtv.setTag(contracts.data.get(position).id);
        holder.contractTv.setTag(contracts.data.get(position).id);
    }

    @Override
    public int getItemCount() {
        // The row count follows contracts.data, so contracts and its data list must be non-null
        // before the list is shown.
        return contracts.data.size();
    }

    public interface ContractTitleClick{
        void contractItemClick(String contractId);
    }
    public interface ContractCheckBoxClick{
        void contractCheckBoxClick(String contractId, CheckedTextView ctv);
    }
}
