/*
 * Dagger binding that creates SessionFragmentBack instances and injects their fields. attach gets
 * the SessionServiceFacade binding and the ListFragment members binding from the Linker, and
 * getDependencies reports both. get and injectMembers depend on attach having run first, because
 * before it both binding fields are null.
 */
package com.alibaba.wukong.demo.imkit.session.controller;

import com.alibaba.wukong.demo.imkit.base.ListFragment;
import com.alibaba.wukong.demo.imkit.business.SessionServiceFacade;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SessionFragmentBack$$InjectAdapter extends Binding<SessionFragmentBack> implements Provider<SessionFragmentBack>, MembersInjector<SessionFragmentBack> {
  private Binding<SessionServiceFacade> mService;
  private Binding<ListFragment> supertype;

  public SessionFragmentBack$$InjectAdapter() {
    // The plain key answers requests for a SessionFragmentBack instance; the "members/" key
    // answers requests to inject fields into an instance that already exists.
    super("com.alibaba.wukong.demo.imkit.session.controller.SessionFragmentBack", "members/com.alibaba.wukong.demo.imkit.session.controller.SessionFragmentBack", false, SessionFragmentBack.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mService = (Binding<SessionServiceFacade>) linker.requestBinding("com.alibaba.wukong.demo.imkit.business.SessionServiceFacade", SessionFragmentBack.class, getClass().getClassLoader());
    // The ListFragment members binding injects into the same object, so fields declared on the
    // superclass are filled without building a second fragment.
    supertype = (Binding<ListFragment>) linker.requestBinding("members/com.alibaba.wukong.demo.imkit.base.ListFragment", SessionFragmentBack.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set; the no-argument constructor used by get has no dependencies of
    // its own.
    injectMembersBindings.add(mService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satsifying the contract for
   * <code>{@link javax.inject.Provider#get Provider.get()}</code>.
   */
  @Override
  public SessionFragmentBack get() {
    // Built with the no-argument constructor, then its fields are injected before it is returned.
    SessionFragmentBack result = new SessionFragmentBack();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for <code>{@link dagger.MembersInjector#injectMembers MembersInjector.injectMembers()}</code>.
   */
  @Override
  public void injectMembers(SessionFragmentBack object) {
    // The facade field is filled before the superclass's injected fields.
    object.mService = mService.get();
    supertype.injectMembers(object);
  }

}
