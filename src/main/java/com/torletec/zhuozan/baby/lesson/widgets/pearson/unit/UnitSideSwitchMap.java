/*
 * Holds an int table indexed by BubbleType ordinal that maps LEFT to 1, NORMAL to 2 and RIGHT to
 * 3, so a switch can branch on small fixed case numbers instead of raw ordinals.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.unit;

/**
 * Ordinal lookup table used when switching over {@link UnitSide}.
 */
public final class UnitSideSwitchMap {
    /**
     * Sized by BubbleType.values().length, so any constant not assigned below maps to 0.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitSide = new int[BubbleType.values().length];

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitSide[BubbleType.LEFT.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitSide[BubbleType.NORMAL.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$pearson$unit$UnitSide[BubbleType.RIGHT.ordinal()] = 3;
    }
}
