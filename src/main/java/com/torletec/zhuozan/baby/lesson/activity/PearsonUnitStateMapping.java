/*
 * Fills a lookup table once at class initialization that turns a pearson.unit BoxState ordinal
 * into a case label: UNLOCKED 1, LOCKED 2, COMPLETED 3.
 */
package com.torletec.zhuozan.baby.lesson.activity;

import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.BoxState;

// Maps PearsonUnitState ordinals to the case labels of a switch over the state.
public final class PearsonUnitStateMapping{
    /**
     * Its length matches the enum's constant count, so indexing by any ordinal stays in bounds,
     * and unset slots read 0, which none of the labels 1 to 3 use.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$PearsonUnitState = new int[BoxState.values().length];

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$PearsonUnitState[BoxState.UNLOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$PearsonUnitState[BoxState.LOCKED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$PearsonUnitState[BoxState.COMPLETED.ordinal()] = 3;
    }
}
