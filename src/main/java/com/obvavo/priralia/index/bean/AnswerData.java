/*
 * A read-only holder of a quiz reply: counters, amounts and switches kept as strings, plus a
 * CheckpointBean with the question and its choices. The nested static classes mirror the reply's
 * nesting, so each level fills independently.
 */
package com.obvavo.priralia.index.bean;

import java.util.List;

/**
 * A quiz question (answer/index), or the result of an answer with the next question (answer/reward).
 */
public class AnswerData {
    private String show_video_ad;
    private String reward_video_coin;
    private String reward_video_money;
    private String insert_ad_switch;
    private String click_verify;
    /**
     * These counters are strings, so callers must parse them before doing arithmetic, and a
     * missing one is null.
     */
    private String disparity_num;
    private String correct_continuity_num;
    private String correct_all_num;
    private String video_coin_amount;
    private String video_money_amount;
    private String answer_status;
    /**
     * Stays null when the reply carries no question, so check it before reading.
     */
    private CheckpointBean checkpoint;

    public String getShow_video_ad() {
        return show_video_ad;
    }

    public String getReward_video_coin() {
        return reward_video_coin;
    }

    public String getReward_video_money() {
        return reward_video_money;
    }

    public String getInsert_ad_switch() {
        return insert_ad_switch;
    }

    public String getClick_verify() {
        return click_verify;
    }

    public String getDisparity_num() {
        return disparity_num;
    }

    public String getCorrect_continuity_num() {
        return correct_continuity_num;
    }

    public String getCorrect_all_num() {
        return correct_all_num;
    }

    public String getVideo_coin_amount() {
        return video_coin_amount;
    }

    public String getVideo_money_amount() {
        return video_money_amount;
    }

    public String getAnswer_status() {
        return answer_status;
    }

    public CheckpointBean getCheckpoint() {
        return checkpoint;
    }

    /**
     * The question text along with both no_id and id, which are kept separately and read through
     * their own getters.
     */
    public static class CheckpointBean {
        private String no_id;
        private String id;
        private String question;
        /**
         * The choices in the order the server sends them. Each one gives its title, whether it is
         * right and its position.
         */
        private List<AnswerBean> answer;

        public String getNo_id() {
            return no_id;
        }

        public String getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public List<AnswerBean> getAnswer() {
            return answer;
        }

        /**
         * is_true and index_num are strings too, so compare them as text or parse them first.
         */
        public static class AnswerBean {
            private String title;
            private String is_true;
            private String index_num;

            public String getTitle() {
                return title;
            }

            public String getIs_true() {
                return is_true;
            }

            public String getIndex_num() {
                return index_num;
            }
        }
    }
}
