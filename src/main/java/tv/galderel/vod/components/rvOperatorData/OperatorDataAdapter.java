package tv.galderel.vod.components.rvOperatorData;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.OperatorData;

/** The user's operator data packages, one row each: the operator and the package. */
public class OperatorDataAdapter extends NameListAdapter<OperatorData> {

    /** total is the number of packages; the server sends them all at once, so the list holds them all. */
    public OperatorDataAdapter(Context context, int total, ArrayList<OperatorData> operators) {
        super(context, operators);
    }

    @Override
    protected String getName(OperatorData operator) {
        return operator.operatorName + ": " + operator.packageName;
    }
}
