/*
 * Holds one advert's fixed targeting, store and frequency-cap data plus a creative that can be
 * replaced, and derives from them a display-tracking key, the intent that opens the advert and a
 * parsed placement-tag list. The creative is the only mutable state. getTrackingKey and toString
 * both read it, so setCreative must have been called before either. Frequency capping applies only
 * when both cap fields are non-null.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class AbstractAdvert
{
    protected final String applicationId;
    protected final String subscriptionId;
    protected final String targetingId;
    protected final String storeId;
    protected final String customUrl;
    protected final boolean isBlockingIfAlreadyInstalled;
    protected final String[] placementTags;

    //Frequency capping
    protected final Integer frequencyCap;
    /**
     * Both cap fields may be null, and a null in either one turns display tracking off.
     */
    protected final Integer frequencyCapDurationInDays;

    /**
     * The only mutable field; it is set, replaced or cleared through the three methods below.
     */
    private Creative creative;

    public AbstractAdvert(String applicationId, String subscriptionId, String targetingId, String storeId, String customUrl, boolean isBlockingIfAlreadyInstalled, @Nullable Integer frequencyCap, @Nullable Integer frequencyCapDurationInDays, String[] placementTags)
    {
        this.applicationId = applicationId;
        this.subscriptionId = subscriptionId;
        this.targetingId = targetingId;
        this.storeId = storeId;
        this.customUrl = customUrl;
        this.isBlockingIfAlreadyInstalled = isBlockingIfAlreadyInstalled;
        this.frequencyCap = frequencyCap;
        this.frequencyCapDurationInDays = frequencyCapDurationInDays;
        this.placementTags = placementTags;
    }

    //<editor-fold desc="Creative">
    public void setCreative(Creative creative)
    {
        this.creative = creative;
    }

    public Creative getCreative()
    {
        return creative;
    }

    public void deleteCreative()
    {
        creative = null;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public String getApplicationId()
    {
        return applicationId;
    }

    public String getSubscriptionId()
    {
        return subscriptionId;
    }

    public String getTargetingId()
    {
        return targetingId;
    }

    public boolean isTrackingDisplays()
    {
        // Only nulls turn tracking off, so a cap of 0 with a duration of 1 still counts as
        // tracking.
        return frequencyCap != null && frequencyCapDurationInDays != null;
    }

    @Nullable
    Integer getFrequencyCap()
    {
        return frequencyCap;
    }

    @Nullable
    Integer getFrequencyCapDurationInDays()
    {
        return frequencyCapDurationInDays;
    }

    @Nullable
    String getTrackingKey()
    {
        // Example: creative id "c7" and subscription "s2" give the key "c7s2". With no
        // subscription or no cap the result is null, so the advert is not tracked.
        if (subscriptionId != null && isTrackingDisplays())
        {
            return creative.getCreativeId() + subscriptionId;
        }

        return null;
    }
    //</editor-fold>

    Intent createOpenIntent(Context context)
    {
        // The blocking-if-installed flag suppresses the custom URL, so such adverts always open
        // the store page.
        if (canOpenCustomUrl())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));

            // Returns the custom URL only if some installed activity can handle it; otherwise
            // control falls through to the store page.
            if (intent.resolveActivity(context.getPackageManager()) != null)
            {
                Log.i("ADKIT", "Opening customUrl=" + customUrl);
                return intent;
            }

            Log.i("ADKIT", "Not possible to open customUrl=" + customUrl);
        }

        // The fallback is the store prefix followed directly by storeId.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUrl.BASE + storeId));
    }

    private boolean canOpenCustomUrl()
    {
        return !isBlockingIfAlreadyInstalled && customUrl != null;
    }

    @Override
    public String toString()
    {
        return "Ad{" +
                "applicationId='" + applicationId + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", targetingId='" + targetingId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", creative=" + creative.toString() +
                '}';
    }

    public List getPlacementTags()
    {
        // Only the first array element is read, and it is treated as one bracketed, quoted,
        // comma-separated string.
        if (placementTags != null && placementTags.length != 0) {
            // Example: the single element ["a","b"] (with quotes and brackets) becomes a,b after
            // the three replacements, then splits into "a" and "b". Spaces after commas are kept.
            String string = placementTags[0]
                    .replaceAll("\"","")
                    .replaceAll("\\[","")
                    .replaceAll("]","");
            return Arrays.asList(string.split(","));
        }
        // Null or empty input gives a new modifiable empty list, while the non-empty branch
        // returns a fixed-size list.
        return new ArrayList();
    }
}
