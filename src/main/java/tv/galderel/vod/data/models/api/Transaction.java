package tv.galderel.vod.data.models.api;

/** A payment of the account's history, as the server recorded it. */
public class Transaction {
    public String date;
    public String assetName;
    public String amount;
}
