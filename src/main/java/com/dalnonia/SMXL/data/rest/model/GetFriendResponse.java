package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Splits friend entries into accepted and queued lists, each read from its own key; an absent key
 * leaves that list null.
 */
public class GetFriendResponse {
    @SerializedName("accepted")
    private List<FriendResponse> acceptedResponses;

    @SerializedName("queued")
    private List<FriendResponse> queuedResponses;

    public List<FriendResponse> getAcceptedResponses() {
        return acceptedResponses;
    }

    public List<FriendResponse> getQueuedResponses() {
        return queuedResponses;
    }
}
