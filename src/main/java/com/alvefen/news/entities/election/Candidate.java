package com.alvefen.news.entities.election;

/**
 * One candidate of an election race, as the election widget shows it.
 */
public class Candidate {
    private String candidateName;
    // e.g. "rep" or "dem"; may be null.
    private String candidateParty;
    // Portrait url; may be null.
    private String candidateImage;
    /**
     * There is no constructor or setter, so unless filled in another way, votes read 0, percentage
     * 0.0 and incumbent false.
     */
    private int candidateVotes;
    /**
     * Stored as given. Nothing here ties the percentage to the vote counts or keeps it in a range.
     */
    private float candidatePercentage;
    private boolean incumbent;

    public String getCandidateName() {
        return candidateName;
    }

    public String getCandidateParty() {
        return candidateParty;
    }

    public String getCandidateImage() {
        return candidateImage;
    }

    public int getCandidateVotes() {
        return candidateVotes;
    }

    public float getCandidatePercentage() {
        return candidatePercentage;
    }

    public boolean isIncumbent() {
        return incumbent;
    }
}
