/*
 * Registers AiHelperStaffService as the IStaffService provider. init returns a single metadata
 * record: instances come from instanceProvider.getSingleTon over the no-argument constructor, and
 * the two findings inject IUserService and IDeviceService into fields of the instance through
 * Action1 callbacks built per target object. The load, start and unload hooks are present but
 * empty.
 */
package com.dc.angry.apihelper.staff;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IStaffService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$apihelper$staff$AiHelperStaffService implements IGenProvider{
	@Override
	public ServiceProviderMetadata[] init(){
		InstanceProvider instanceProvider = new InstanceProvider<>(AiHelperStaffService::new);

		List<ServiceFindingMetadata> finders = new ArrayList<>();

		// o is the service instance being wired; userInjector closes over it so the callback sets
		// mUserService on that object.
		finders.add(ServiceFindingMetadata.create("", IUserService.class,"", o -> userInjector(o)));

		finders.add(ServiceFindingMetadata.create("", IDeviceService.class,"", o -> deviceInjector(o)));

		return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
			{
				path = "";
				serviceType = IStaffService.class;
				extra = "";
				serviceGetter = instanceProvider::getSingleTon;
				initialType = InitialType.JUST;
				serviceFindings = finders;
				onLoadAction = (o, configManager) -> onLoad(o, configManager);
				onStartAction = o -> onStart(o);
				onUnloadAction = o -> onUnload(o);
			}

			private static void onLoad(Object o, IConfigManager configManager){
			}

			private static void onUnload(Object o){
			}
			private static void onStart(Object o){
			}
		}};
	}


	/**
	 * Builds a fresh callback for each target; the later cast makes any object other than an
	 * AiHelperStaffService fail with ClassCastException.
	 */
	private static Action1<IUserService> userInjector(Object o){
		return service -> setUserService(o, service);
	}

	private static void setUserService(Object o, IUserService service){
		((AiHelperStaffService) o).mUserService = service;
	}
	/**
	 * Assigns directly because mDeviceService is package-private in this same package.
	 */
	private static void setDeviceService(Object o, IDeviceService service){
		((AiHelperStaffService) o).mDeviceService = service;
	}
	private static Action1<IDeviceService> deviceInjector(Object o){
		return service -> setDeviceService(o, service);
	}
}
