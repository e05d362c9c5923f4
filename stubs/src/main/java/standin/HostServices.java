/*
 * Serves Confluence's user, permission, space, page, content and event services from SampleData,
 * while its permission answers come only from the lists in the sample data.
 */
package standin;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.permissions.OperationCheckResult;
import com.atlassian.confluence.api.model.permissions.OperationKey;
import com.atlassian.confluence.api.model.permissions.Target;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.api.service.permissions.OperationService;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Host stand-in: the Confluence services the plug-in is handed, answered from the sample data with
 * the permission checks Confluence makes.
 */
public class HostServices {

    private final SampleData data;

    HostServices(SampleData data) {
        this.data = data;
    }

    static String currentUserName() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user == null ? null : user.getName();
    }

    /** The page, or null when it is missing or the current user may not view it. */
    Page visiblePage(long pageId) {
        Page page = data.pagesById.get(pageId);
        return page != null && data.canSee(currentUserName(), page.getSpace().getKey()) ? page : null;
    }

    public class Users implements UserAccessor {
        @Override
        public ConfluenceUser getUserByName(String name) {
            return data.confluenceUsers.get(name);
        }

        @Override
        public ConfluenceUser getUserByKey(UserKey key) {
            return data.userByKey(key.getStringValue());
        }

        @Override
        public ConfluenceUser getExistingUserByKey(UserKey key) {
            return data.userByKey(key.getStringValue());
        }

        @Override
        public Iterable<ConfluenceUser> getMembers(Group group) {
            return data.groups.stream().filter(g -> g.name.equals(group.getName()))
                    .flatMap(g -> g.members.stream()).map(data.confluenceUsers::get).collect(Collectors.toList());
        }

        @Override
        public ProfilePictureInfo getUserProfilePicture(User user) {
            return new ProfilePictureInfo(data.usersByName.get(user.getName()).picture);
        }

        @Override
        public boolean isDeactivated(String username) {
            return data.usersByName.get(username).deactivated;
        }
    }

    /** VIEW for signed-in users, EDIT for the editors of a page, ADMINISTER for administrators. */
    public class Permissions implements PermissionManager {
        @Override
        public boolean hasPermission(User user, Permission permission, Object target) {
            if (user == null) {
                return false;
            }
            // In this stub, VIEW is granted to every signed-in user whatever the target.
            // Confluence instead checks the target's space permissions, so only visiblePage and
            // the finders below keep hidden spaces out.
            switch (permission) {
                case VIEW:
                    return true;
                case EDIT:
                    return target instanceof Page && data.canEdit(user.getName(), ((Page) target).getId());
                default:
                    return data.administrators.contains(user.getName());
            }
        }
    }

    public class SpacePermissions implements SpacePermissionManager {
        @Override
        public Collection<User> getUsersWithPermissions(Space space) {
            return data.space(space.getKey()).users.stream().map(data.confluenceUsers::get).collect(Collectors.toList());
        }

        @Override
        public Collection<Group> getGroupsWithPermissions(Space space) {
            return data.space(space.getKey()).groups.stream().map(name -> (Group) () -> name).collect(Collectors.toList());
        }
    }

    public class Spaces implements SpaceManager {
        @Override
        public Space getSpace(String spaceKey) {
            return data.spacesByKey.get(spaceKey);
        }
    }

    public class Pages implements PageManager {
        @Override
        public Page getPage(long id) {
            return data.pagesById.get(id);
        }
    }

    public class Contents implements ContentService {
        @Override
        public ContentFinder find(Expansion... expansions) {
            // The expansions are ignored here: the Content built holds only its id and space.
            // Confluence fills in the expansions that are asked for.
            return new ContentFinder() {
                @Override
                public ContentFinder withType(ContentType... types) {
                    return this;
                }

                @Override
                public SingleContentFetcher withId(ContentId id) {
                    return () -> {
                        Page page = visiblePage(id.asLong());
                        return page == null ? null : new Content(id, new com.atlassian.confluence.api.model.content.Space(page.getSpace().getKey()));
                    };
                }
            };
        }
    }

    public class SpaceFinders implements SpaceService {
        @Override
        public SpaceFinder find(Expansion... expansions) {
            return new SpaceFinder() {
                private final List<String> keys = new ArrayList<>();

                @Override
                public SpaceFinder withKeys(String... spaceKeys) {
                    keys.addAll(List.of(spaceKeys));
                    return this;
                }

                @Override
                public com.atlassian.confluence.api.model.content.Space fetchOrNull() {
                    return keys.stream().filter(key -> data.canSee(currentUserName(), key)).findFirst()
                            .map(com.atlassian.confluence.api.model.content.Space::new).orElse(null);
                }
            };
        }
    }

    /** READ on a visible page, and UPDATE where the current user may edit it. */
    public class Operations implements OperationService {
        @Override
        public List<OperationCheckResult> getAvailableOperations(Target target) {
            List<OperationCheckResult> operations = new ArrayList<>();
            long pageId = ((Content) target.getModelObject()).getId().asLong();
            if (visiblePage(pageId) != null) {
                operations.add(new OperationCheckResult(OperationKey.READ));
                if (data.canEdit(currentUserName(), pageId)) {
                    operations.add(new OperationCheckResult(OperationKey.UPDATE));
                }
            }
            return operations;
        }
    }

    /** Calls, in the publishing thread, each registered listener's @EventListener methods that take the event. */
    public static class Events implements EventPublisher {
        private static final Logger LOG = Logger.getLogger(Events.class.getName());
        private final Set<Object> listeners = new CopyOnWriteArraySet<>();

        @Override
        public void publish(Object event) {
            for (Object listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            // As in Confluence, a failing listener is logged and the publisher goes on.
                            LOG.log(Level.WARNING, "Event listener failed", e.getCause() == null ? e : e.getCause());
                        }
                    }
                }
            }
        }

        @Override
        public void register(Object listener) {
            listeners.add(listener);
        }

        @Override
        public void unregister(Object listener) {
            listeners.remove(listener);
        }
    }
}
