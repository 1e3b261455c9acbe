/*
 * Records one player's account id, slot number and hero id within a match. The adapter matches
 * accountId against the searched id and treats playerSlot below 5 as the radiant side.
 */
package com.welbetec.dota2matcheshistoryapp.bean;

import java.io.Serializable;

public class MatchOverviewPlayer implements Serializable {
    private long accountId;
    private int playerSlot;
    private int heroId;

    public MatchOverviewPlayer(long accountId, int playerSlot, int heroId) {
        this.accountId = accountId;
        this.playerSlot = playerSlot;
        this.heroId = heroId;
    }

    public long getAccountId() {
        return accountId;
    }
    public int getPlayerSlot() {
        return playerSlot;
    }
    public int getHeroId() {
        return heroId;
    }

    @Override
    public String toString() {
        return "MatchOverviewPlayer{" +
                "accountId=" + accountId +
                ", playerSlot=" + playerSlot +
                ", heroId=" + heroId +
                '}';
    }
}
