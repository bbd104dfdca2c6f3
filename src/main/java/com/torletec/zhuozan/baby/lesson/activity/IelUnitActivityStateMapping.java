/*
 * Builds, once when the class is initialized, an int array indexed by iel.unit BoxState ordinal
 * whose entries are switch case labels: UNLOCKED 1, LOCKED 2, COMPLETED 3.
 */
package com.torletec.zhuozan.baby.lesson.activity;

import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.BoxState;

// Maps IelUnitState ordinals to the case labels of a switch over the state.
public final class IelUnitActivityStateMapping{
    /**
     * The array is sized by values().length, so every ordinal is a valid index, and any constant
     * not set below stays 0.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState = new int[BoxState.values().length];

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[BoxState.UNLOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[BoxState.LOCKED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[BoxState.COMPLETED.ordinal()] = 3;
    }
}
