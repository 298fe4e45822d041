package tv.galderel.vod.components.rvPaymentHistory;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Transaction;

/**
 * The account's payments, one row each: date, title and amount. The list holds the pages loaded so
 * far; once its last row shows, the next page is loaded until all total transactions are in.
 */
public class PaymentHistoryAdapter extends NameListAdapter<Transaction> {

    private final int total;
    private boolean loading;

    public PaymentHistoryAdapter(Context context, int total, ArrayList<Transaction> transactions) {
        super(context, transactions);
        this.total = total;
    }

    @Override
    protected String getName(Transaction transaction) {
        return transaction.date + "  " + transaction.assetName + "  " + transaction.amount;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position == items.size() - 1 && items.size() < total && !loading) {
            loading = true;
            AccountMgr.getInstance().loadTransactions(items.size(), new AccountMgr.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(boolean success) {
                    loading = false;
                    if (success)
                        notifyDataSetChanged();
                }
            });
        }
    }
}
