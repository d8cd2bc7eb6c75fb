/*
 * Plain data holder for a list of Result entries, each a flat set of public text fields and one
 * int.
 */
package com.dravitia.prayertimes.models;

import java.util.List;

public class Home {

    public List<Result> results;

    /**
     * Non-static inner class, so creating a Result outside Home needs an enclosing instance, e.g.
     * home.new Result().
     */
    public class Result {
        public String Category;
        public String desc;
        public String title;
        public String Time;
        public String Sec;
        public String Pro;
        public String tag;
        public String Ingredients;
        public int CategoryID;
        public String banner;
        public String link;
        public String election;
        public String image;
        public String source;
    }
}
