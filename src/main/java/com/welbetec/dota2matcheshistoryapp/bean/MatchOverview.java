/*
 * Immutable summary of one match: its id, start time, lobby type code and the players, each with
 * an account, slot and hero id. The adapter maps lobbyType to a label and scans players for the
 * searched account. The players list is stored as given, not copied.
 */
package com.welbetec.dota2matcheshistoryapp.bean;

import java.io.Serializable;
import java.util.List;

public class MatchOverview implements Serializable {
    private long matchId;
    private long startTime;
    private int lobbyType;
    private List<MatchOverviewPlayer> players;

    public MatchOverview(long matchId, long startTime, int lobbyType, List<MatchOverviewPlayer> players) {
        this.matchId = matchId;
        this.startTime = startTime;
        this.lobbyType = lobbyType;
        this.players = players;
    }

    public long getMatchId() {
        return matchId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getLobbyType() {
        return lobbyType;
    }

    public List<MatchOverviewPlayer> getPlayers() {
        return players;
    }

    @Override
    public String toString() {
        // Embeds each player's own toString through the list's toString.
        return "MatchOverview{" +
                "matchId=" + matchId +
                ", startTime=" + startTime +
                ", lobbyType=" + lobbyType +
                ", players=" + players +
                '}';
    }
}
