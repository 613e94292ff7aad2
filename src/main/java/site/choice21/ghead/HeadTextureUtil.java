/*
 * Puts a custom skin on a skull meta from a base64 texture value, trying three reflective routes
 * in turn. The first uses the Bukkit player-profile API, the second the Paper profile API, and the
 * third writes an authlib GameProfile into the meta's profile field. Each route catches every
 * throwable and returns false, so the next one gets its chance. If all fail, or no value is set,
 * the fallback owner name is applied instead. All lookups go through reflection, so none of these
 * APIs is needed at compile time.
 */
package site.choice21.ghead;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.SkullMeta;

final class HeadTextureUtil {
    /**
     * Every created profile uses this fixed id and the name gheads.
     */
    private static final UUID PROFILE_UUID = UUID.fromString("bca6a8d0-9eea-4d97-a893-939f42364e98");
    /**
     * Captures the quoted text after a "url" key in the decoded JSON, allowing whitespace around
     * the colon.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("\\\"url\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
    private HeadTextureUtil() {}

    static boolean apply(SkullMeta meta, String value, String fallbackOwner, Logger logger) {
        // A null or blank value skips straight to the fallback owner.
        if (value != null && !value.trim().isEmpty()) {
            if (tryBukkitProfile(meta, value)) return true;
            if (tryPaperProfile(meta, value)) return true;
            if (tryAuthlibProfile(meta, value)) return true;
        }
        if (fallbackOwner != null && !fallbackOwner.trim().isEmpty()) {
            // Any throwable from setOwner is logged at fine level only, and the method then
            // returns false.
            try { meta.setOwner(fallbackOwner.trim()); return true; }
            catch (Throwable failure) { logger.fine("Could not apply the fallback skull owner: " + failure.getMessage()); }
        }
        return false;
    }

    private static boolean tryBukkitProfile(SkullMeta meta, String value) {
        try {
            Object profile = createBukkitProfile();
            if (profile == null) return false;
            // This route needs the skin URL rather than the raw value. A value that does not
            // decode to JSON with a url entry fails here, and the Paper route is tried next.
            String url = decodeTextureUrl(value);
            if (url == null) return false;
            Object textures = profile.getClass().getMethod("getTextures").invoke(profile);
            textures.getClass().getMethod("setSkin", URL.class).invoke(textures, new URL(url));
            // setTextures is called only when a matching method exists. Otherwise the route goes
            // on without it.
            Method setTextures = findCompatibleMethod(profile.getClass(), "setTextures", textures.getClass());
            if (setTextures != null) setTextures.invoke(profile, textures);
            // Tries setOwnerProfile, then setPlayerProfile. Methods are matched by assignable
            // parameter type because the profile's runtime class is an implementation class.
            Method setProfile = findCompatibleMethod(SkullMeta.class, "setOwnerProfile", profile.getClass());
            if (setProfile == null) setProfile = findCompatibleMethod(SkullMeta.class, "setPlayerProfile", profile.getClass());
            if (setProfile == null) return false;
            setProfile.invoke(meta, profile); return true;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Uses the first createPlayerProfile overload found that takes (UUID, String) or (UUID). It
     * returns null when there is none, so tryBukkitProfile gives up.
     */
    private static Object createBukkitProfile() throws Exception {
        for (Method method : Bukkit.class.getMethods()) {
            if (!method.getName().equals("createPlayerProfile")) continue;
            Class<?>[] p = method.getParameterTypes();
            if (p.length == 2 && p[0] == UUID.class && p[1] == String.class) return method.invoke(null, PROFILE_UUID, "gheads");
            if (p.length == 1 && p[0] == UUID.class) return method.invoke(null, PROFILE_UUID);
        }
        return null;
    }

    private static boolean tryPaperProfile(SkullMeta meta, String value) {
        try {
            Object profile = Bukkit.class.getMethod("createProfile", UUID.class, String.class)
                .invoke(null, PROFILE_UUID, "gheads");
            // This route passes the raw base64 value as the textures property, without decoding
            // it.
            Class<?> propertyClass = Class.forName("com.destroystokyo.paper.profile.ProfileProperty");
            Object property = propertyClass.getConstructor(String.class, String.class).newInstance("textures", value);
            Method setProperty = findCompatibleMethod(profile.getClass(), "setProperty", propertyClass);
            if (setProperty == null) return false;
            setProperty.invoke(profile, property);
            Method setProfile = findCompatibleMethod(SkullMeta.class, "setPlayerProfile", profile.getClass());
            if (setProfile == null) return false;
            setProfile.invoke(meta, profile); return true;
        } catch (Throwable ignored) { return false; }
    }

    private static boolean tryAuthlibProfile(SkullMeta meta, String value) {
        try {
            Class<?> gameProfileClass = Class.forName("com.mojang.authlib.GameProfile");
            Object profile = gameProfileClass.getConstructor(UUID.class, String.class).newInstance(PROFILE_UUID, "gheads");
            Object properties = gameProfileClass.getMethod("getProperties").invoke(profile);
            Class<?> propertyClass = Class.forName("com.mojang.authlib.properties.Property");
            Object property;
            // If the two-argument constructor is missing, the three-argument one is used with a
            // null third argument.
            try { property = propertyClass.getConstructor(String.class, String.class).newInstance("textures", value); }
            catch (NoSuchMethodException ignored) { property = propertyClass.getConstructor(String.class, String.class, String.class).newInstance("textures", value, null); }
            Method put = findCompatibleMethod(properties.getClass(), "put", String.class, propertyClass);
            if (put == null) return false;
            put.invoke(properties, "textures", property);
            Field field = findField(meta.getClass(), "profile");
            // Nothing is written unless the field's type can hold a GameProfile.
            if (field == null || !field.getType().isAssignableFrom(gameProfileClass)) return false;
            // setAccessible is needed because the field may be private.
            field.setAccessible(true); field.set(meta, profile); return true;
        } catch (Throwable ignored) { return false; }
    }

    private static String decodeTextureUrl(String encoded) {
        try {
            // Invalid base64 throws and yields null, and so does JSON with no url entry.
            String json = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
            Matcher matcher = URL_PATTERN.matcher(json);
            return matcher.find() ? matcher.group(1) : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Returns the first public method with this name and parameter count whose parameter types
     * each accept the given types. Overloads are checked in getMethods order, which is not fixed.
     */
    private static Method findCompatibleMethod(Class<?> owner, String name, Class<?>... params) {
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name)) continue;
            Class<?>[] actual = method.getParameterTypes();
            if (actual.length != params.length) continue;
            boolean ok = true;
            for (int i = 0; i < actual.length; i++) if (!actual[i].isAssignableFrom(params[i])) ok = false;
            if (ok) return method;
        }
        return null;
    }

    /**
     * Walks up the superclasses, so a field declared on a parent of the runtime meta class is
     * still found. getDeclaredField also sees private fields.
     */
    private static Field findField(Class<?> owner, String name) {
        for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
            try { return current.getDeclaredField(name); } catch (NoSuchFieldException ignored) {}
        }
        return null;
    }
}
