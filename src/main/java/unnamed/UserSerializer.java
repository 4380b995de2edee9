package unnamed;

import java.lang.reflect.Type;

public class UserSerializer implements ael<User> {
    @Override
    public aee a(User src, Type typeOfSrc, aek context) {
        aeh root = new aeh();
        root.a("id", src.getId());
        root.a("username", src.getUsername());
        root.a("permalink_url", src.getPermalinkUrl());
        root.a("avatar_url", src.getAvatarUrl());

        return root;
    }
}
