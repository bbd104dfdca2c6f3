/*
 * Holds the same labels as PearsonUnitStateMapping (UNLOCKED 1, LOCKED 2, COMPLETED 3) but is
 * keyed by PearsonUnitState ordinals instead of pearson.unit BoxState ordinals, and the table is
 * filled once during class initialization.
 */
package com.torletec.zhuozan.baby.lesson.activity;

import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonUnitState;

// Maps PearsonUnitState ordinals to the case labels of a switch over the state.
public final class PearsonUnitStateMappingCopy{
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$PearsonUnitState = new int[PearsonUnitState.values().length];

    static {
        // A lookup for PearsonUnitState.LOCKED reads index LOCKED.ordinal() and yields 2.
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$PearsonUnitState[PearsonUnitState.UNLOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$PearsonUnitState[PearsonUnitState.LOCKED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$PearsonUnitState[PearsonUnitState.COMPLETED.ordinal()] = 3;
    }
}
