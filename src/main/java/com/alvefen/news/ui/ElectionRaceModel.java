package com.alvefen.news.ui;

import com.alvefen.news.entities.election.Candidate;

import java.util.List;

/**
 * The top race of the election results, shown by the home election widget.
 */
public class ElectionRaceModel {

    /**
     * There is no setter here; getRace returns null while race is unset.
     */
    private Race race;

    public Race getRace() {
        return race;
    }

    /**
     * One race: its name, candidates, vote total and precinct reporting.
     */
    public static class Race {
        private String raceName;
        private List<Candidate> candidates;
        private int votes;
        private int precinctsTotal;
        private int precinctsReporting;
        /**
         * Stored as given, not computed from precinctsReporting and precinctsTotal.
         */
        private float precinctsPercent;

        public String getRaceName() {
            return raceName;
        }

        public List<Candidate> getCandidates() {
            return candidates;
        }

        public int getVotes() {
            return votes;
        }

        public int getPrecinctsTotal() {
            return precinctsTotal;
        }

        public int getPrecinctsReporting() {
            return precinctsReporting;
        }

        public float getPrecinctsPercent() {
            return precinctsPercent;
        }
    }
}
