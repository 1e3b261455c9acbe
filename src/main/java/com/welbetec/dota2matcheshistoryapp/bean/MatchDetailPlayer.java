/*
 * Holds one player's line of a match detail: it adds six item ids and the player's stats to the
 * account, slot and hero kept by MatchOverviewPlayer, and hands them back through plain getters.
 * getKDANumber is the only derived value. MyUtil.jsonConvertToMatchDetail builds one of these for
 * each entry of the players array in a GetMatchDetails answer.
 */
package com.welbetec.dota2matcheshistoryapp.bean;

/**
 * A MatchOverviewPlayer with what GetMatchDetails gives each player: the six item slots (0 for an
 * empty slot) and the player's stats.
 */
public class MatchDetailPlayer extends MatchOverviewPlayer {
    /**
     * Kept as the array that was passed in. getItem_0 to getItem_5 index it directly, so it must
     * hold at least six entries or those getters throw ArrayIndexOutOfBoundsException.
     */
    private int[] items;
    private int kill;
    private int death;
    private int assist;
    private int lastHits;
    private int denies;
    private int gpm;
    private int xpm;
    private int level;
    private int heroDamage;
    private int towerDamage;
    private int heroHealing;

    public MatchDetailPlayer(long accountId, int playerSlot, int heroId, int[] items, int kill, int death,
                             int assist, int lastHits, int denies, int gpm, int xpm, int level,
                             int heroDamage, int towerDamage, int heroHealing) {
        super(accountId, playerSlot, heroId);
        this.items = items;
        this.kill = kill;
        this.death = death;
        this.assist = assist;
        this.lastHits = lastHits;
        this.denies = denies;
        this.gpm = gpm;
        this.xpm = xpm;
        this.level = level;
        this.heroDamage = heroDamage;
        this.towerDamage = towerDamage;
        this.heroHealing = heroHealing;
    }

    public int getItem_0() {
        return items[0];
    }

    public int getItem_1() {
        return items[1];
    }

    public int getItem_2() {
        return items[2];
    }

    public int getItem_3() {
        return items[3];
    }

    public int getItem_4() {
        return items[4];
    }

    public int getItem_5() {
        return items[5];
    }

    public int getKill() {
        return kill;
    }

    public int getDeath() {
        return death;
    }

    public int getAssist() {
        return assist;
    }

    /**
     * (kills + assists) / deaths to two decimals, a game without deaths counted as one death.
     */
    public double getKDANumber() {
        // The cast to double comes before the division, so it is not integer division. Math.max
        // keeps the divisor at one or more. For example, 7 kills, 5 assists and 0 deaths give 12 /
        // 1 = 12.0.
        double kda = (double) (kill + assist) / Math.max(death, 1);
        // Worked example: 10 kills, 0 assists and 3 deaths give 3.3333. Times 100 that is 333.33,
        // Math.round makes it 333, and dividing by 100.0 gives 3.33.
        return Math.round(kda * 100) / 100.0;
    }

    public int getLastHits() {
        return lastHits;
    }

    public int getDenies() {
        return denies;
    }

    public int getGpm() {
        return gpm;
    }

    public int getXpm() {
        return xpm;
    }

    public int getLevel() {
        return level;
    }

    public int getHeroDamage() {
        return heroDamage;
    }

    public int getTowerDamage() {
        return towerDamage;
    }

    public int getHeroHealing() {
        return heroHealing;
    }
}
