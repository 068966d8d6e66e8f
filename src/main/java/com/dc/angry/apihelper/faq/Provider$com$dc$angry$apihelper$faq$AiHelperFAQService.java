/*
 * Registers AiHelperFAQService as the IFAQService provider. init builds one metadata record whose
 * serviceGetter hands out instances from an InstanceProvider built on the no-argument constructor.
 * Its two findings wire IUserService and IDeviceService into the instance's fields, each mapping a
 * target object to an Action1 that stores the found service into that object.
 */
package com.dc.angry.apihelper.faq;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IFAQService;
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

public class Provider$com$dc$angry$apihelper$faq$AiHelperFAQService implements IGenProvider{
	@Override
	public ServiceProviderMetadata[] init(){
		InstanceProvider instanceProvider = new InstanceProvider<>(AiHelperFAQService::new);

		List<ServiceFindingMetadata> finders = new ArrayList<>();

		// The lambda captures o, so the returned action writes into that particular instance; the
		// setters cast o to AiHelperFAQService.
		finders.add(ServiceFindingMetadata.create("", IUserService.class,"", o -> userInjector(o)));

		finders.add(ServiceFindingMetadata.create("", IDeviceService.class,"", o -> deviceInjector(o)));

		return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
			{
				path = "";
				serviceType = IFAQService.class;
				extra = "";
				serviceGetter = instanceProvider::getSingleTon;
				initialType = InitialType.JUST;
				serviceFindings = finders;
				onLoadAction = (o, configManager) -> onLoad(o, configManager);
				onStartAction = o -> onStart(o);
				onUnloadAction = o -> onUnload(o);
			}

			// The load, start and unload hooks have empty bodies, so those lifecycle steps do
			// nothing for this service.
			private static void onLoad(Object o, IConfigManager configManager){
			}

			private static void onUnload(Object o){
			}
			private static void onStart(Object o){
			}
		}};
	}


	private static Action1<IUserService> userInjector(Object o){
		return service -> setUserService(o, service);
	}

	/**
	 * Works only because mUserService is package-private and this class sits in the same package.
	 */
	private static void setUserService(Object o, IUserService service){
		((AiHelperFAQService) o).mUserService = service;
	}
	private static void setDeviceService(Object o, IDeviceService service){
		((AiHelperFAQService) o).mDeviceService = service;
	}
	private static Action1<IDeviceService> deviceInjector(Object o){
		return service -> setDeviceService(o, service);
	}
}
