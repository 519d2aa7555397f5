// The app's cloud code. Snaps calls addlike with the post's id (postid) and the user's objectId (user).
Parse.Cloud.define('addlike', async (request) => {
  const post = await new Parse.Query('Instagram').get(request.params.postid, { useMasterKey: true });
  post.addUnique('usersliked', Parse.User.createWithoutData(request.params.user));
  await post.save(null, { useMasterKey: true });
  return 'true';
});
