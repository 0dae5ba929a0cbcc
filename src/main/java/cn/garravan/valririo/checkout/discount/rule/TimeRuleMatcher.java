/*
 * Decides whether a moment falls inside a cron-like time rule, after first rejecting it if its
 * formatted date appears in a comma-separated exception list. The expression is split on spaces
 * into six fields (second, minute, hour, day of month, month, day of week) with an optional
 * "|mode" suffix. Each field is "?", "*" or a comma list of integers and is checked against the
 * matching Calendar value in the default time zone. Any failing field makes the whole match false.
 */
package cn.garravan.valririo.checkout.discount.rule;

import cn.garravan.valririo.checkout.discount3.DateFormats;

import java.util.Calendar;
import java.util.Date;

public class TimeRuleMatcher {

    /**
     * 判断给定时间对于时间表达式和日期是否有效
     * 在日期列表里面的日期不被认为有效
     *
     * @param dateTime   要判断的时间
     * @param conExpression the expression (Cron-Like) to be parsed
     * @param dateCollection 例外日期 逗号分隔
     * @return 如果参数dateTime在conExpression定义的时间内并且不在dateCollection里面，返回true；其他返回false
     */
    public static boolean isMatch(Date dateTime, String conExpression, String dateCollection) {
        // Exception dates win over the expression, and a blank expression matches any time that is
        // not excluded.
        if (matchesDateList(dateTime, dateCollection)) {
            return false;
        }
        if (conExpression == null || "".equals(conExpression.trim())) {
            return true;
        }
        return matchesExpression(dateTime, conExpression.trim());
    }

    /**
     * 判断特定的时间点是否包含在日期列表里面
     *
     * @param dateTime 要判断的日期
     * @param dateCollection 逗号分割的日期列表
     */
    public static boolean matchesDateList(Date dateTime, String dateCollection) {
        if (dateCollection == null) {
            return false;
        } else {
            dateCollection = dateCollection.trim();
        }
        if ("".equals(dateCollection)) {
            return false;
        }
        // dateTime is only required when there is a non-blank list to compare against.
        if (dateTime == null) {
            throw new IllegalArgumentException("argumet dateTime is null");
        }
        boolean tmp = false;
        String ts = DateFormats.formatDate(dateTime);
        // Runs of commas count as one separator, so "a,,b" gives two entries; each entry is
        // trimmed before it is compared with the DateFormats output.
        String[] tss = dateCollection.split(",{1,}");
        for (String t : tss) {
            if (t == null) {
                continue;
            }
            if (ts.equals(t.trim())) {
                tmp = true;
                break;
            }
        }
        return tmp;
    }

    /**
     * 判断给定的时间对于时间表达式是否有效
     *
     * @param nowTime      the time to be formated
     * @param conExpression the expression to be parsed
     * @return true时间在此范围内，false时间不在此范围内
     */
    public static boolean matchesExpression(Date nowTime, String conExpression) {
        // Unlike isMatch, this method rejects a null or blank expression with
        // IllegalArgumentException.
        if (nowTime == null) {
            throw new IllegalArgumentException("argumet dateTime is null");
        }
        if (conExpression == null) {
            throw new IllegalArgumentException("argumet conExpression is null");
        }
        conExpression = conExpression.trim();
        if ("".equals(conExpression)) {
            throw new IllegalArgumentException("argumet conExpression is empty");
        }
        TimeExpression times = parseExpression(conExpression);
        return matchesTime(nowTime, times);
    }

    /**
     * 时间是否在有效的表达式范围内
     */
    private static boolean matchesTime(Date nowTime, TimeExpression times) {
        // 将目标时间切割后进行依次匹配，不符合的直接返回false，都符合则返回true
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowTime);
        // 秒
        int checkDate = calendar.get(Calendar.SECOND);
        if (!times.checkSecond(checkDate)) {
            return false;
        }
        // 分
        checkDate = calendar.get(Calendar.MINUTE);
        if (!times.checkMinute(checkDate)) {
            return false;
        }
        // 时
        checkDate = calendar.get(Calendar.HOUR_OF_DAY);

        // 模式1按半小时计
        if (times.mode==1) {
            // Mode 1 turns the hour field into a half-hour slot of the day, 0 to 47. 13:45 gives
            // (13*60+45)/30 = 27, so the hour field must list slot numbers.
            checkDate = (checkDate * 60 + calendar.get(Calendar.MINUTE)) / 30;
        }
        if (!times.checkHour(checkDate)) {
            return false;
        }
        // 天
        checkDate = calendar.get(Calendar.DAY_OF_MONTH);
        if (!times.checkDayOfMonth(checkDate)) {
            return false;
        }
        // 月
        checkDate = calendar.get(Calendar.MONTH);
        // Calendar months start at 0, so January must be written as 0 in the month field.
        if (!times.checkMonth(checkDate)) {
            return false;
        }
        // 周
        checkDate = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar weekdays run from 1 for Sunday to 7 for Saturday.
        if (!times.checkDayOfWeek(checkDate)) {
            return false;
        }
        return true;
    }

    /**
     * 分解表达式
     */
    private static TimeExpression parseExpression(String expression) {
        // The mode is the integer after the first "|", read with Integer.parseInt, so a
        // non-numeric suffix throws NumberFormatException; with no "|" the mode is 0.
        int mode = 0;
        if (expression.contains("|")) {
            int p = expression.indexOf('|');
            mode = Integer.parseInt(expression.substring(p + 1));
            expression = expression.substring(0, p);
        }

        // One or more spaces separate fields. Fewer than six fields throws
        // TimeExpressionException, and fields after the sixth are ignored.
        String[] fields = expression.split(" {1,}");

        if (fields.length < 6) {
            throw new TimeExpressionException("时间表达式有误 :" + expression);
        }
        TimeExpression times = new TimeExpression();

        times.mode=mode;
        times.seconds = fields[0];
        times.minutes = fields[1];
        times.hours = fields[2];
        times.daysOfMonth = fields[3];
        times.months = fields[4];
        times.daysOfWeek = fields[5];
        if (fields.length > 6) {
        }
        return times;
    }

    /**
     * Holds the mode and the six raw field strings; a field is only parsed when it is checked.
     */
    private static class TimeExpression {
        private int mode;
        private String seconds;
        private String minutes;
        private String hours;
        private String daysOfMonth;
        private String months;
        private String daysOfWeek;

        protected boolean checkSecond(int date) {
            return matchesField(date, seconds);
        }

        protected boolean checkMinute(int date) {
            return matchesField(date, minutes);
        }

        protected boolean checkHour(int date) {
            return matchesField(date, hours);
        }

        protected boolean checkDayOfMonth(int date) {
            return matchesField(date, daysOfMonth);
        }

        protected boolean checkMonth(int date) {
            return matchesField(date, months);
        }

        protected boolean checkDayOfWeek(int date) {
            return matchesField(date, daysOfWeek);
        }

        /**
         * 判断数值是否匹配逗号分隔的字段值，"?"和"*"匹配任意值
         */
        protected boolean matchesField(int date, String field) {
            if ("?".equals(field)) {
                return true;
            }
            if ("*".equals(field)) {
                return true;
            }
            // Each entry must be a plain integer, or Integer.valueOf throws NumberFormatException.
            // For example, "0,30" in the seconds field matches second 0 and second 30.
            String[] tmp = field.split(",");
            boolean result = false;
            for (String tp : tmp) {
                if (date == Integer.valueOf(tp)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * It is unchecked, so parse failures reach callers of isMatch without a throws clause.
     */
    private static class TimeExpressionException extends RuntimeException {
        private static final long serialVersionUID = 4931769980672027319L;

        public TimeExpressionException(String s) {
            super(s);
        }
    }


}
