package tv.galderel.vod.data.models.api;

/** A data package of the user's mobile operator. */
public class OperatorData {
    public String operatorName;
    public String packageName;
}
