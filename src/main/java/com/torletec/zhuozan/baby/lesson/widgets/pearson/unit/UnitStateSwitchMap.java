/*
 * Holds two int tables indexed by BoxState ordinal, each mapping LOCKED to 1, COMPLETED to 2 and
 * UNLOCKED to 3. A switch over a BoxState value reads the case number from either table; both give
 * the same number for each constant, and any unassigned ordinal reads as 0.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.unit;

/**
 * Ordinal lookup tables used when switching over {@link UnitState}.
 */
public final class UnitStateSwitchMap {
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState = new int[BoxState.values().length];
    /**
     * Declared without an initializer, so it stays final only because the static block below
     * assigns it exactly once.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState$;

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState[BoxState.LOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState[BoxState.COMPLETED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState[BoxState.UNLOCKED.ordinal()] = 3;
        // Built after the first table with its own array of the same length; the two arrays are
        // separate, so changing one leaves the other as it is.
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState$ = new int[BoxState.values().length];
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState$[BoxState.LOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState$[BoxState.COMPLETED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitState$[BoxState.UNLOCKED.ordinal()] = 3;
    }
}
