package backend;

/** The backend stand-in's calls for goods lists, status changes and the add / edit pages. */
class GoodsCalls {
    static void register(Backend b) {
    }
}
