/*
 * Translates each of twelve model.LessonType constants into its own case label from 1 to 12,
 * following the order in which the stores below are written rather than the enum's declaration
 * order. The array is indexed by ordinal, so a lookup is one array read however many types exist,
 * and it is built once when the class initializes.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson;

import com.torletec.zhuozan.baby.lesson.model.LessonType;

// Maps LessonStepType ordinals to the case labels of a switch over the type.
public final class PearsonLessonTypeMapping{
    /**
     * The length comes from LessonType.values(), so if the enum gains a constant the array grows
     * with it, and the new constant reads 0 until a store is added here.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType = new int[LessonType.values().length];

    static {
        // For example, a LISTEN value looks up index LISTEN.ordinal() and gets 1, while SAY gets
        // 12.
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.LISTEN.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.LETTER.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.WORD_GAME.ordinal()] = 3;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.LEARN_THE_WORDS.ordinal()] = 4;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.SING_BLUE.ordinal()] = 5;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.ANIMATION.ordinal()] = 6;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.SPELLING.ordinal()] = 7;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.SING.ordinal()] = 8;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.WRITE.ordinal()] = 9;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.WRITE_PAGE.ordinal()] = 10;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.LISTEN_TO.ordinal()] = 11;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonType.SAY.ordinal()] = 12;
    }
}
