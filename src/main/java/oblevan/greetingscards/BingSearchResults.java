package oblevan.greetingscards;

// Bing image search response; only the "contentUrl" of each "value" entry is read.

public class BingSearchResults {
    public static class Result {
        public String contentUrl;
    }

    public Result[] value;
    public Result[] getResults() {
        if (value == null)
            return null;

        return value;
    }

    /**
     * A response without a "value" array counts as empty here, while getResults() returns null.
     */
    public int size() {
        return value == null ? 0 : value.length;
    };
}
