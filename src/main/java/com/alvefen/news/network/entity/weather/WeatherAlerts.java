package com.alvefen.news.network.entity.weather;

import java.util.List;

/**
 * Gson model of the active weather alerts, by kind; a kind without alerts is null.
 */
public class WeatherAlerts {
    /**
     * Each list is null, not empty, for a kind without alerts, so check it before iterating or
     * counting.
     */
    private List<Statement> warning;
    private List<Statement> watch;
    private List<Statement> advisory;
    private List<Statement> statement;
    private List<Statement> other;

    public List<Statement> getWarning() {
        return warning;
    }

    public List<Statement> getWatch() {
        return watch;
    }

    public List<Statement> getAdvisory() {
        return advisory;
    }

    public List<Statement> getStatement() {
        return statement;
    }

    public List<Statement> getOther() {
        return other;
    }
}
