package stubserver;

/** IdeaApi: feedback from the settings' feedback screen (FeedBackBiz.addIdea), kept in Store.ideas. */
final class IdeaApi extends Module {
	IdeaApi(Store store) {
		super("IdeaApi", store);
		on("addIdea", this::addIdea);
	}

	private Object addIdea(Call c) throws Call.Fail {
		Store.Idea idea = new Store.Idea();
		idea.uid = c.user.id;
		idea.content = c.need("content", "反馈内容不能为空");
		idea.ctime = System.currentTimeMillis() / 1000;
		store.ideas.add(idea);
		return true;
	}
}
