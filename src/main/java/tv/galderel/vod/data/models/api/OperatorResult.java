/*
 * The list of the user's mobile operator data packages.
 */
package tv.galderel.vod.data.models.api;

import java.util.ArrayList;

public class OperatorResult {
    public ArrayList<OperatorData> userOperators;
}
