/*
 * Builds two lookup tables in one static initializer: one from BubbleType ordinal to label (LEFT
 * 1, NORMAL 2, RIGHT 3) and one from activitybar LessonType ordinal to label (LEARN 1, TALK 2,
 * PLAY 3, SING 4). Both are complete before any other class can read either field.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar;

// Maps AelDirection and AelActivityType ordinals to the case labels of switches over them.
public final class AelDirectionMapping{
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelDirection = new int[BubbleType.values().length];
    /**
     * This field is declared without an initializer, so the static block must assign it exactly
     * once, which it does at the start of the second group of stores.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType;

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelDirection[BubbleType.LEFT.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelDirection[BubbleType.NORMAL.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelDirection[BubbleType.RIGHT.ordinal()] = 3;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType = new int[LessonType.values().length];
        // The ordering here differs from AelActivityTypeMapping: LEARN maps to 1 here but to 2
        // there.
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType[LessonType.LEARN.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType[LessonType.TALK.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType[LessonType.PLAY.ordinal()] = 3;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType[LessonType.SING.ordinal()] = 4;
    }
}
