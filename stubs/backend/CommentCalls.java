package backend;

/** The backend stand-in's calls for goods comments, comments by day and the store's replies. */
class CommentCalls {
    static void register(Backend b) {
    }
}
