package com.batch.android;

import com.batch.android.query.response.OfferReference;

import java.util.List;

/**
 * An offer, with the features and resources it unlocks
 */
public final class Offer
{
    // variable
    private OfferReference reference;
    private List<Feature> features;
    private List<Resource> resources;

    // constructor
    /**
     * Constructor
     * @param reference Reference of the offer
     * @param features Unlocked features
     * @param resources Given resources
     */
    public Offer(OfferReference reference, List<Feature> features, List<Resource> resources)
    {
        this.reference = reference;
        this.features = features;
        this.resources = resources;
    }

    // gettre
    /**
     * Reference of the offer, to be validated
     * @return The reference
     */
    public OfferReference getOfferReference()
    {
        return reference;
    }

    /**
     * Features of the offer
     * @return The features
     */
    public List<Feature> getFeatures()
    {
        return features;
    }

    /**
     * Resources of the offer
     * @return The resources
     */
    public List<Resource> getResources()
    {
        return resources;
    }
}
