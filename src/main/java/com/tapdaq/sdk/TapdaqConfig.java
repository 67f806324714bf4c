package com.tapdaq.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The SDK config class, containing all the options to configure the SDK.
 *
 * @see Tapdaq
 */
public class TapdaqConfig
{
    /**
     * Raw list of CreativeType values. The builder methods replace it as a whole and never change
     * it in place. A list made by Arrays.asList is fixed-size, so adding or removing through it
     * throws.
     */
    private List creativeTypes;

    private Integer maxNumberOfCachedAdverts;
    private Boolean blockingIDFAs;
    private int frequencyCap;
    private int frequencyCapDurationInDays;
    /**
     * No builder sets this value, so it stays 2 unless it is changed here.
     */
    private int defaultFrequencyPreference = 2;
    private Boolean testAdvertsEnabled;


    private List<TapdaqPlacement> placements;


    /**
     * Defaults: two cached adverts, IDFAs allowed, a frequency cap of 0 over one day, and test
     * adverts off. A "default" placement covers portrait and landscape interstitials.
     */
    public TapdaqConfig()
    {
        maxNumberOfCachedAdverts = 2;
        blockingIDFAs = false;
        frequencyCap = 0;
        frequencyCapDurationInDays = 1;
        testAdvertsEnabled = false;

        creativeTypes = Arrays.asList(
                CreativeType.INTERSTITIAL_PORTRAIT,
                CreativeType.INTERSTITIAL_LANDSCAPE
        );

        placements = new ArrayList<>();
        // The "default" placement is built from creativeTypes, so creativeTypes must be assigned
        // first.
        registerPlacement(TapdaqPlacement.createPlacement(creativeTypes, "default"));
    }

    //Getters (only used from inside the SDK):

    List getCreativeTypes() { return creativeTypes; }

    Integer getMaxNumberOfCachedAdverts() { return maxNumberOfCachedAdverts; }

    Boolean getBlockingIDFAs() { return blockingIDFAs; }

    int getFrequencyCap() { return frequencyCap; }

    public int getFrequencyCapDurationInDays()
    {
        return frequencyCapDurationInDays;
    }

    public int getDefaultFrequencyPreference()
    {
        return defaultFrequencyPreference;
    }

    Boolean getTestAdvertsEnabled() { return testAdvertsEnabled; }

    /**
     * Replaces the supported creative types with the specified ones and re-registers the
     * "default" placement for them.
     *
     * @param creativeTypes The CreativeTypes to support
     * @return the modified config
     */
    public TapdaqConfig withCreativeTypesSupport(CreativeType... creativeTypes)
    {
        // The list is backed by the varargs array. Calling with no arguments leaves an empty list
        // and a "default" placement with no types.
        this.creativeTypes = Arrays.asList(creativeTypes);

        // registerPlacement refuses a tag that already exists. The old "default" must go first, or
        // the new one would be dropped with only a warning.
        removePlacement("default");
        registerPlacement(TapdaqPlacement.createPlacement(this.creativeTypes, "default"));

        return this;
    }

    /**
     * Registers the specified placements.
     *
     * Placements define the tags you can use to load and show interstitials. The "default"
     * placement is re-registered with all creative types of the given placements.
     *
     * @param placements The TapdaqPlacement array to register
     * @return the modified config
     */
    public TapdaqConfig withPlacementTagSupport(TapdaqPlacement... placements)
    {
        List<CreativeType> allCreativeTypes = new ArrayList<>();

        for (TapdaqPlacement placement: placements)
        {
            // A tag that matches one already registered, ignoring case, is skipped. Its ad types
            // are still collected below.
            registerPlacement(placement);

            for (CreativeType creativeType: placement.getAdTypes())
            {
                // Keeps first-seen order and drops repeats. For example, two placements that both
                // list portrait add it only once.
                if (!allCreativeTypes.contains(creativeType))
                {
                    allCreativeTypes.add(creativeType);
                }
            }
        }

        // Same order as in withCreativeTypesSupport: remove, then register, because duplicate tags
        // are refused.
        removePlacement("default");
        registerPlacement(TapdaqPlacement.createPlacement(allCreativeTypes, "default"));

        // Replaces the configured types entirely. Types set earlier but used by none of these
        // placements are no longer supported.
        creativeTypes = allCreativeTypes;

        return this;
    }

    /**
     * The desired max number of ads that should be cached.
     * On initialization the value is lowered if the number of supported creative types would
     * make the cache too large.
     *
     * @param numberOfCachedAdverts The number to limit cached adverts to.
     * @return the modified config
     */
    public TapdaqConfig withMaxNumberOfCachedAdverts(int numberOfCachedAdverts)
    {
        // Not checked here. limitCachedAdverts may lower it when initialize is called.
        this.maxNumberOfCachedAdverts = numberOfCachedAdverts;

        return this;
    }

    /**
     * A flag to signify whether the SDK should block IDFAs.
     *
     * @param blockTracking A flag used to set whether the SDK should block or allow tracking.
     *                      Defaults to allowing tracking.
     * @return the modified config
     */
    public TapdaqConfig withIDFABlocking(boolean blockTracking)
    {
        this.blockingIDFAs = blockTracking;

        return this;
    }

    /**
     * Sets the frequency cap and the period it applies to.
     *
     * @param frequencyCap The frequency cap
     * @param frequencyCapDurationInDays The length of the frequency cap period in days
     * @return the modified config
     */
    public TapdaqConfig withFrequencyCapping(int frequencyCap, int frequencyCapDurationInDays)
    {
        this.frequencyCap = frequencyCap;
        this.frequencyCapDurationInDays = frequencyCapDurationInDays;

        return this;
    }

    /**
     * A flag to turn on/off test mode.
     *
     * @param testAdvertsEnabled A flag to turn on / off test adverts
     * @return the modified config
     */
    public TapdaqConfig withTestAdvertsEnabled(boolean testAdvertsEnabled)
    {
        this.testAdvertsEnabled = testAdvertsEnabled;

        return this;
    }

    /**
     * Starts up the SDK with this config.
     *
     * @param applicationId The application ID
     * @param clientKey     The client key
     * @param applicationContext    The Applications Context
     */
    public void initialize(String applicationId, String clientKey, Context applicationContext)
    {
        // Must run before the SDK starts, so that adverts are loaded under the lowered cache
        // limit.
        limitCachedAdverts();
        Tapdaq.tapdaq().setConfig(this);
        Tapdaq.tapdaq().initialize(applicationId, clientKey, applicationContext);
    }

    /**
     * Starts up the SDK with this config.
     *
     * @param applicationId The application ID
     * @param clientKey     The client key
     * @param applicationContext    The Applications Context
     * @param tapdaqCallbacks  An implementation of your TapdaqCallbacks interface.
     */
    public void initialize(String applicationId, String clientKey, Context applicationContext, TapdaqCallbacks tapdaqCallbacks)
    {
        limitCachedAdverts();
        Tapdaq.tapdaq().setConfig(this);
        Tapdaq.tapdaq().initialize(applicationId, clientKey, applicationContext, tapdaqCallbacks);
    }

    boolean supportsCreativeType(CreativeType creativeType)
    {
        return creativeTypes.contains(creativeType);
    }

    TapdaqConfig setCreativeTypes(List creativeTypes)
    {
        this.creativeTypes = creativeTypes;
        return this;
    }

    /**
     * Example: 3 creative types and 10 adverts give 30 > 23, so the value drops to 7 (7 × 3 = 21).
     * With 24 or more types it drops to 0. With no types it is left unchanged.
     */
    private void limitCachedAdverts()
    {
        // Keeps the number of creative types times the cached adverts per type at 23 or below
        while (creativeTypes.size() * maxNumberOfCachedAdverts > 23)
        {
            maxNumberOfCachedAdverts--;
        }
    }

    /**
     * Add a placement to the config.
     *
     * @param placement The TapdaqPlacement to register
     * @return A boolean indicating if the operation was successful. It can return FALSE if a tag
     * with the same name already exists.
     */
    public boolean registerPlacement(TapdaqPlacement placement)
    {
        // Tags compare ignoring case, so "Menu" and "menu" count as the same placement.
        for (TapdaqPlacement registered: placements)
        {
            if (registered.getTag().equalsIgnoreCase(placement.getTag()))
            {
                Log.w("ADKIT", String.format(Locale.getDefault(),"Tag already exists - %s", registered.getTag()));
                return false;
            }
        }

        this.placements.add(placement);

        return true;
    }

    /**
     * Removes only the first match. The break also stops iteration right after the removal, so the
     * list is not iterated after it has changed.
     */
    private void removePlacement(String tag)
    {
        for (TapdaqPlacement placement: placements)
        {
            if (placement.getTag().equalsIgnoreCase(tag))
            {
                placements.remove(placement);
                break;
            }
        }
    }

    public List getRegisteredPlacements()
    {
        return placements;
    }

    /**
     * Returns one string per creative type: "<typeIdentifier>:<tag1>;<tag2>...", with tags in
     * placement order. The strings come out in HashMap order, not registration order.
     */
    public List getSupportedTypesWithTags()
    {
        HashMap<String, String> typesWithTags = new HashMap<>();

        for (TapdaqPlacement placement : placements ) {
            String tag = placement.getTag();

            for (CreativeType creativeType : placement.getAdTypes())
            {
                if (typesWithTags.containsKey(creativeType.name())){

                    String newTag = typesWithTags.get(creativeType.name()).concat(String.format(";%s", tag));
                    typesWithTags.put(creativeType.name(), newTag);
                }
                else {

                    String newTag = String.format("%s:%s", creativeType.getApiName(), tag);
                    typesWithTags.put(creativeType.name(), newTag);
                }
            }
        }
        return new ArrayList<>(typesWithTags.values());
    }
}
