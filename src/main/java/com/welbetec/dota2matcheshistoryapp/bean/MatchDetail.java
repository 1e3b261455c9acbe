/*
 * Extends a match overview with per-player detail stats, the winning side, duration, first-blood
 * time and game mode. Per-team kill and hero-damage totals are derived by summing over
 * detailPlayers. Team membership is decided by slot number: below 5 counts as radiant and above 99
 * as dire, so slots 5 to 99 fall into neither total. The overview player list passed to super is
 * separate from detailPlayers, and the totals read only detailPlayers.
 */
package com.welbetec.dota2matcheshistoryapp.bean;

import java.io.Serializable;
import java.util.List;

public class MatchDetail extends MatchOverview implements Serializable {
    private List<MatchDetailPlayer> detailPlayers;
    private boolean radiantWin;
    private int duration;
    private int firstBloodTime;
    private int gameMode;

    public MatchDetail(long matchId, long startTime, int lobbyType, List<MatchOverviewPlayer> overviewPlayers,
                       List<MatchDetailPlayer> detailPlayers, boolean radiantWin, int duration,
                       int firstBloodTime, int gameMode) {
        super(matchId, startTime, lobbyType, overviewPlayers);
        this.detailPlayers = detailPlayers;
        this.radiantWin = radiantWin;
        this.duration = duration;
        this.firstBloodTime = firstBloodTime;
        this.gameMode = gameMode;
    }

    public List<MatchDetailPlayer> getDetailPlayers() {
        return detailPlayers;
    }

    public boolean isRadiantWin() {
        return radiantWin;
    }

    public int getDuration() {
        return duration;
    }

    public int getFirstBloodTime() {
        return firstBloodTime;
    }

    public int getGameMode() {
        return gameMode;
    }

    public int getTotalKillsRadiant() {
        int total = 0;
        for (MatchDetailPlayer p: detailPlayers) {
            // Only slots 0 to 4 add to the radiant kills; for example, kills 5, 3, 0, 7 and 2 sum
            // to 17.
            if (p.getPlayerSlot() < 5) {
                total += p.getKill();
            }
        }
        return total;
    }

    public int getTotalKillsDire() {
        int total = 0;
        for (MatchDetailPlayer p: detailPlayers) {
            // Dire players are recognised by slots above 99, not by being "not radiant".
            if (p.getPlayerSlot() > 99) {
                total += p.getKill();
            }
        }
        return total;
    }

    public double getTotalDamageRadiant() {
        // Summed as an int and widened to double on return. For example, 12000, 9000, 6000, 2000
        // and 1000 give 30000.0, which the adapter divides a player's damage by.
        int total = 0;
        for (MatchDetailPlayer p: detailPlayers) {
            if (p.getPlayerSlot() < 5) {
                total += p.getHeroDamage();
            }
        }
        return total;
    }

    public double getTotalDamageDire() {
        int total = 0;
        for (MatchDetailPlayer p: detailPlayers) {
            if (p.getPlayerSlot() > 99) {
                total += p.getHeroDamage();
            }
        }
        return total;
    }
    @Override
    public String toString() {
        // Prints only the match id, unlike the parent's toString, which also lists the time, lobby
        // type and players.
        return "MatchDetail{" +
                super.getMatchId() +
                '}';
    }
}
