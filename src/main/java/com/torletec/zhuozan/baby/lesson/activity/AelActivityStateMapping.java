package com.torletec.zhuozan.baby.lesson.activity;

import com.torletec.zhuozan.baby.lesson.widgets.activitybar.BoxState;

// Maps AelState ordinals to the case labels of a switch over the state.
public final class AelActivityStateMapping{
    /**
     * Only UNLOCKED and COMPLETED get labels; every other AelState reads 0, which matches no case
     * label.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState = new int[BoxState.values().length];

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState[BoxState.UNLOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState[BoxState.COMPLETED.ordinal()] = 2;
    }
}
