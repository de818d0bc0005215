package user;

import java.io.Serializable;

/** The author of a post, attached to it after loading (Post.author); Post is Serializable, so is it. */
public class PostAuthor implements Serializable {
}
